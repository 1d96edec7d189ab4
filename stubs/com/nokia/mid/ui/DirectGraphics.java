package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI extension's DirectGraphics, which no registry serves. It holds only
 * the call the game makes: drawImage with a manipulation of 8192 (mirrored), 16384 (flipped) or
 * 180 (turned 180 degrees). Images come from MIDP's mutable images, which are opaque, so alpha is
 * lost.
 */
public interface DirectGraphics
{
  public void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
