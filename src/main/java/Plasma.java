/*
 * Animates a colour-cycling plasma over a radial ripple height map, and fades a series of texts
 * from applet parameters in and out of it. init reads the parameters, turns each text into a 0/1
 * pixel mask, and builds the height map once. Each paintBuffer call then renders one frame. It
 * advances a shared step counter that drives the base colour, the text contrast, the wave height
 * and which text is shown. Pixels are written straight as ARGB ints into a MemoryImageSource, and
 * mouseDown opens the link of the text currently shown.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;

/**
3D/animated plasma with text
*/

public class Plasma extends DoubleBuffer {

    /**
     * stepN is the number of frames in one phase, during which a single colour channel moves by
     * del per frame; step counts stepN frames per text.
     */
    int longSleep, step, stepN;
    int rc, re, gc = 255, ge, bc = 255, be;
    /**
     * textI starts at -1 so that the first increment in init yields index 0; textN becomes the
     * last valid text index; which is the channel being moved.
     */
    int del, textI = -1, textN, which;
    double amplitude;

    /**
     * Field initialisers run in order, so this sees rc=0, gc=255, bc=255 and starts as {0,1,1}; 1
     * marks a channel at its top value, 0 one at its bottom.
     */
    int[] rgbArray, wave = new int[10], where = { rc==0 ? 0 : 1, gc==0 ?
            0 : 1, bc==0 ? 0 : 1 };
    int[][] pixelText;
    double[] levelMap;
    /**
     * Per text, the text colour is mode1 + channel*mode2, where mode1 is 0 for non-negative mode2
     * and 255 otherwise; for example, mode2 of -1 maps rc=200 to 55.
     */
    double[] mode1 = new double[10], mode2 = new double[10];

    URL[] url = new URL[10];

    private void Author() {
        String q = "                          Copyright (c) 1999 by Sample Writer, "+
                "  www.sample-site.example/plasma                 "+
                "                 ";
        int intA = 0;
        int i = 0;
        // checksum over the first 71 characters of the "Author" parameter
        do {
            // Character.digit in radix 32 returns -1 for characters outside 0-9 and a-v, so those
            // lower the sum.
            intA += Character.digit(getParameter("Author").toCharArray()[i],32);
        } while (++i < 71);
        // Any other sum sets xw to zero, which leaves the pixel loop in paintBuffer with no
        // columns to draw.
        if (intA != 1045) xw = 0;
    }

    public void paintBuffer(Graphics g) {
        // For example, stepN=51 with three texts (textN=2) gives stepMax=152.
        int stepMax = stepN*(textN+1)-1;
        if (step%stepN == 0) {
            // Counts how many channels are currently at their top value.
            int case255 = where[0]+where[1]+where[2];
            // With one channel high, one of the other two is picked at random and marked rising.
            if (case255 == 1) {
                if (where[0] == 1) which = (Math.random()<0.5 ? 2 : 1);
                if (where[1] == 1) which = (Math.random()<0.5 ? 0 : 2);
                if (where[2] == 1) which = (Math.random()<0.5 ? 1 : 0);
                where[which] = 1;
            }
            // With two channels high, one of them is picked at random and marked falling, so one
            // or two channels stay high and the hue keeps cycling.
            if (case255 == 2) {
                if (where[0] == 0) which = (Math.random()<0.5 ? 2 : 1);
                if (where[1] == 0) which = (Math.random()<0.5 ? 0 : 2);
                if (where[2] == 0) which = (Math.random()<0.5 ? 1 : 0);
                where[which] = 0;
            }
            try { Thread.sleep(longSleep); } catch (InterruptedException e) {}
        }
        switch(which) {
        // Over a phase a channel moves stepN*del; del=5 gives 51 frames of 5, or exactly 255.
        case 0 : rc = where[which] == 0 ? rc-del : rc+del; break;
        case 1 : gc = where[which] == 0 ? gc-del : gc+del; break;
        case 2 : bc = where[which] == 0 ? bc-del : bc+del;
        }
        re = (int)(mode1[textI]+rc*mode2[textI]);
        ge = (int)(mode1[textI]+gc*mode2[textI]);
        be = (int)(mode1[textI]+bc*mode2[textI]);
        // Triangle from 0 up to 1 and back over a phase; with stepN=51 it is 0 at frame 0, 1 at
        // frame 25 and 0 at frame 50.
        double contrast = 1-Math.abs(1-2.*(step%stepN)/(stepN-1));
        // For non-negative amplitude this lies between -2*amplitude and 0, lowering the level map
        // so more pixels clamp to z=0.
        double height0 = amplitude*(Math.sin(-step/8.)-1);
        // A text pixel is contrast*(rc+z*(re-rc)) + (1-contrast)*re: at contrast 0 it is the flat
        // text colour, and at 1 it matches the background formula, so the text vanishes.
        double rt = rc*contrast+(1-contrast)*re, rt1 = contrast*(re-rc);
        double gt = gc*contrast+(1-contrast)*ge, gt1 = contrast*(ge-gc);
        double bt = bc*contrast+(1-contrast)*be, bt1 = contrast*(be-bc);
        int rce = re-rc, gce = ge-gc, bce = be-bc;
        double height, z;
        for (int ix = 0; ix < xw; ix++) {
            // A non-zero wave setting replaces the uniform offset with a wave that travels across
            // the columns.
            height = (wave[textI] == 0 ? height0 : amplitude*(Math.sin(10.*ix/xw-step/3.)-1));
            for (int iy = 0, ixy; iy < yw; iy++) {
                ixy = ix+iy*xw;
                z = levelMap[ixy]+height;
                z = (z >= 0 ? z : 0);
                // Non-text pixels blend from the base colour at z=0 to the text colour at z=1,
                // always with full alpha.
                rgbArray[ixy] = (pixelText[textI][ixy] == 1 ?
                        255<<24|((int)(rt+z*rt1)<<16)|((int)(gt+z*gt1)<<8)|(int)(bt+z*bt1) :
                        255<<24|((int)(rc+z*rce)<<16)|((int)(gc+z*gce)<<8)|(int)(bc+z*bce));
            }
        }
        g.drawImage(createImage(new MemoryImageSource(xw, yw, rgbArray, 0, xw)), 0, 0, this);
        // The text changes mid-phase, where contrast is at or near 1 and the text blends into the
        // background, so the swap is hidden.
        if (step%stepN == stepN/2) textI = (textI == textN ? 0 : textI+1);
        step = (step == stepMax ? 0 : step+1);
        if (sleep > 0) try {Thread.sleep(sleep);} catch (InterruptedException e) {}
    }

    public boolean mouseDown(Event evt, int x, int y) {
        if (url[textI] != null) super.getAppletContext().showDocument(url[textI]);
        return true;
    }

    public void init() {
        super.init();
        String paramText;

        int[] fontStyle = new int[10], fontSize = new int[10], ground = new int[10];
        String[] text = new String[10], fontName = new String[10];

        rgbArray = new int[xw*yw];
        pixelText = new int[10][xw*yw];
        int[] pixelTmp = new int[xw*yw];
        levelMap = new double[xw*yw];
        Author();
        sleep = Integer.parseInt(getParameter("sleep"));
        longSleep = Integer.parseInt(getParameter("longSleep"));
        amplitude = Double.valueOf(getParameter("amplitude")).doubleValue();
        del = Integer.parseInt(getParameter("del"));
        stepN = 255/del;
        double modeD2 = Double.valueOf(getParameter("modeD")).doubleValue();
        int waveD = Integer.parseInt(getParameter("waveD"));
        String fontNameD = getParameter("fontNameD");
        int fontStyleD = Integer.parseInt(getParameter("fontStyleD"));
        int fontSizeD = Integer.parseInt(getParameter("fontSizeD"));
        int groundD = Integer.parseInt(getParameter("groundD"));
        String urlDstring = getParameter("urlD");
        try {
            new URL(urlDstring);
        } catch (MalformedURLException e) {}

        paramText = getParameter("text0");
        while (paramText != null) {
            textI++;
            text[textI] = new String(paramText);

            String param;
            param = getParameter("mode"+textI);
            mode2[textI] = (param != null ? Double.valueOf(param).doubleValue() : modeD2);
            mode1[textI] = mode2[textI] >= 0 ? 0 : 255;
            param = getParameter("wave"+textI);
            wave[textI] = (param != null ? Integer.parseInt(param) : waveD);
            param = getParameter("fontName"+textI);
            fontName[textI] = (param != null ? new String(param) : new String(fontNameD));
            param = getParameter("fontStyle"+textI);
            fontStyle[textI] = (param != null ? Integer.parseInt(param) : fontStyleD);
            param = getParameter("fontSize"+textI);
            fontSize[textI] = (param != null ? Integer.parseInt(param) : fontSizeD);
            param = getParameter("ground"+textI);
            ground[textI] = (param != null ? Integer.parseInt(param) : groundD);
            param = getParameter("url"+textI);
            try {
                url[textI] = (param != null ? new URL(param) : new URL(urlDstring));
            } catch (MalformedURLException e) {}

            // The next text is fetched before this one is drawn; the loop ends at the first
            // missing textN parameter.
            paramText = getParameter("text"+(textI+1));
            buf_g.setColor(Color.white);
            buf_g.fillRect(0, 0, xw, yw);
            buf_g.setFont(new Font(fontName[textI], fontStyle[textI], fontSize[textI]));
            FontMetrics fm = getFontMetrics(buf_g.getFont());
            // A '|' splits the text into two lines, centred in the upper half and around three
            // quarters of the height; ground shifts them upward.
            int indexLineEnd = text[textI].indexOf('|');
            buf_g.setColor(Color.black);
            int h = fm.getAscent();
            if (indexLineEnd == -1) buf_g.drawString(text[textI],
                    (xw-fm.stringWidth(text[textI]))/2,
                    (yw+h)/2-ground[textI]);
            else {
                buf_g.drawString(text[textI].substring(0,indexLineEnd),
                        (xw-fm.stringWidth(text[textI].substring(0,indexLineEnd)))/2,
                        (yw/2+h)/2-ground[textI]);
                buf_g.drawString(text[textI].substring(indexLineEnd+1),
                        (xw-fm.stringWidth(text[textI].substring(indexLineEnd+1)))/2,
                        3*yw/4+h/2-ground[textI]);
            }
            PixelGrabber pg = new PixelGrabber(buf_image, 0, 0, xw, yw, pixelTmp, 0, xw);
            try {pg.grabPixels();} catch (InterruptedException e) {}
            // Opaque white is 0xFFFFFFFF, which is -1 as an int; every other pixel, anti-aliased
            // edges included, counts as text.
            for (int i = 0; i < xw*yw; i++) pixelText[textI][i] = (pixelTmp[i] == -1 ? 0 : 1);
        }
        textN = textI;
        textI = 0;
        buf_g.setColor(getBackground());
        buf_g.fillRect(0, 0, xw, yw);
        double tmp;
        // Only the lower-right quadrant is computed, since a negative base under the fractional
        // power 1.7 gives NaN; the other three quadrants are filled by mirroring.
        for (int iy = yw/2; iy < yw; iy++) {
            for (int ix = xw/2; ix < xw; ix++) {
                tmp = .5*(Math.pow(2.*ix/xw-1,1.7)+
                        Math.pow(2.*iy/yw-1,1.7));
                // Adds concentric ripples, then clamps at 1; the centre gives 0 and the corners
                // reach 1.
                tmp += .1*Math.sin(20*tmp);
                levelMap[ix+iy*xw] = (tmp <= 1 ? tmp : 1);
                levelMap[xw-ix-1+(yw-iy-1)*xw] =
                        levelMap[ix+iy*xw];
                levelMap[xw-ix-1+iy*xw] =
                        levelMap[ix+iy*xw];
                levelMap[ix+(yw-iy-1)*xw] =
                        levelMap[ix+iy*xw];
            }
        }
    }
}
