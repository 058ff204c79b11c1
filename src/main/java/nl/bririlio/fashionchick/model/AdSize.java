/*
 * Computes banner ad dimensions scaled to the device's screen width. The constructor picks a base
 * width and height from the ad type code. getWidth returns the full screen width, and getHeight
 * scales the base height by the same factor so that the aspect ratio is kept. Both values are
 * recomputed from the activity on every call, and the string variants only format them.
 */
package nl.bririlio.fashionchick.model;

import android.app.Activity;

import nl.bririlio.fashionchick.utils.DeviceUtil;

public class AdSize {

    private final Activity activity;

    private final int type;

    /**
     * Type codes passed to the constructor. TYPE_OUTFITPAGE and any unknown code fall to the
     * default 320x240 base, the same as TYPE_HOME.
     */
    public static final int TYPE_HOME = 10;
    public static final int TYPE_CATEGORYLIST = 11;
    public static final int TYPE_PRODUCTLIST = 12;
    public static final int TYPE_ARTICLELIST = 13;
    public static final int TYPE_OUTFITPAGE = 14;

    private  int width;
    private  int height;

    public AdSize(int adType, Activity activity){
        this.type = adType;
        this.activity = activity;
        determineSize();
    }

    /**
     * The base width is 320 in every case, so only the height decides the ratio: 240 for home and
     * default, 100 for the three list types.
     */
    private void determineSize(){
        switch (type){
            case TYPE_HOME:
                height = 240;
                width = 320;
                break;
            case TYPE_CATEGORYLIST:
                height = 100;
                width = 320;
                break;
            case TYPE_PRODUCTLIST:
                height = 100;
                width = 320;
                break;
            case TYPE_ARTICLELIST:
                height =100;
                width = 320;
                break;
            default:
                height = 240;
                width = 320;
                break;
        }
    }

    public int getHeight(){
        int deviceWidth = DeviceUtil.getDeviceScreenWidth(activity);
        // Float division runs before Math.round, so the result is rounded. For example, width
        // 1080 with base 100/320 gives 108000/320 = 337.5, which becomes 338.
        int adCalculatedHeight = Math.round((deviceWidth * height)/ (float) width);
        return adCalculatedHeight;
    }

    public String getHeightAsString(){
        int height = getHeight();
        return Integer.toString(height);
    }

    public int getWidth(){
        return DeviceUtil.getDeviceScreenWidth(activity);
    }

    public String getWidthAsString(){
        int width = getWidth();
        return Integer.toString(width);
    }

}
