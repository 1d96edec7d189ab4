package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI extension's DirectUtils, which no registry serves. getDirectGraphics
 * draws through MIDP 2.0's Graphics.drawRegion with the matching transform. createImage returns a
 * mutable image filled with the colour; MIDP's mutable images are opaque, so the alpha is lost.
 */
public class DirectUtils
{
  public static DirectGraphics getDirectGraphics(final Graphics g)
  {
    return new DirectGraphics() {
      public void drawImage(Image img, int x, int y, int anchor, int manipulation)
      {
        int transform = Sprite.TRANS_NONE;
        switch (manipulation) {
        case 8192:
          transform = Sprite.TRANS_MIRROR;
          break;
        case 16384:
          transform = Sprite.TRANS_MIRROR_ROT180;
          break;
        case 180:
          transform = Sprite.TRANS_ROT180;
          break;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
      }
    };
  }

  public static Image createImage(int width, int height, int argb)
  {
    Image image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    g.setColor(argb & 0xFFFFFF);
    g.fillRect(0, 0, width, height);
    return image;
  }
}
