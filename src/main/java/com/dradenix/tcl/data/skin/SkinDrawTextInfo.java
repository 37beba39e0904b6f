package com.dradenix.tcl.data.skin;

import android.graphics.Paint;

public class SkinDrawTextInfo {
    public int x = 0;
    public int y = 0;
    public int size = 0; // realShowSize=size/defaultScreenWidth * currScreenWidth. We
    // will resize Icon by this function
    public int color = 0xFFFFFF; // color format like as 0xAARRGGBB
    /**
     * Held as Paint.Align, so the codes 1, 2 and 3 above are LEFT, CENTER and RIGHT.
     */
    public Paint.Align align = Paint.Align.LEFT; // alignment on the anchor.
    // 1--left -- the left side of the text is drawn at the anchor
    // 2--center -- the horizontal center of the text is drawn at the anchor
    // 3--right -- the right side of the text is drawn at the anchor
    public SkinInfo.TextContentType contentType = SkinInfo.TextContentType.CT_CUSTOM; // if this value equal
    // CT_SYSTEM, the value of userSetting will be used. Or the value of foneText will used.
    public String foneName = ""; // use to seek system bitmap only by this value

    // shadow
    public boolean useShadow = false;
    public int shadowColor = 0; // color format like as 0xAARRGGBB
    public int shadowOffsetX = 0; // the offset of shadow on x
    public int shadowOffsetY = 0; // the offset of shadow on y
    /**
     * Scaled like size: shadowSize / defaultScreenWidth * currScreenWidth.
     */
    public int shadowSize = 0; // realShowShadowSize=shadowSize/defaultScreenWidth *
    // currScreenWidth. We will resize Icon by this
    // function
    public int shadowBlurSize = 0; // the blur size of shadow

    // bold italic underline
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;

    // the text show to the screen
    public String userSettingText = "";
    public String realShowText = "";
    /**
     * direction and rotate are strings, so parse them before any numeric use.
     */
    public String direction = ""; // direction 1 -- shuping 2 -- hengping
    public String rotate = ""; // the angle of text ratote
}
