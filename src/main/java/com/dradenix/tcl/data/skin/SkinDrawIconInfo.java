package com.dradenix.tcl.data.skin;

public class SkinDrawIconInfo {
    /**
     * An unfilled entry keeps zero size at the origin and an empty bitmap name.
     */
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0; // realShowWidth=width/defaultScreenWidth *
    // currScreenWidth. We will resize Icon by this function
    // before it is painted.
    public SkinInfo.BitmapContentType contentType = SkinInfo.BitmapContentType.CT_CUSTOM; // CT_SYSTEM use system
    // moji resource, CT_CUSTOM use custom resource
    public String customBitmapName = ""; // use to seek system bitmap only by this value
    public boolean needScale = false;

}
