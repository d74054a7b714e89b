/*
 * Builds a weather icon inside a RelativeLayout from stacked ImageViews and, if asked, gives each
 * layer a looping animation. setIcon picks a set of layers by the numeric id. It creates each view
 * with a small factory, places it with layout params sized from the density-scaled base box, and
 * passes the view and a fresh Animation to startAnimation. All sizes, margins and max bounds come
 * from sWidth and sHeight, which the constructor scales once. Ids outside the animated groups get
 * a single static picture from getOth.
 */
package talririx.android.apps.hkdistictweather;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

public class WeatherIcon {
    /**
     * Values for the type argument of setIcon. Only ICON_ANIMATED is tested, so any other value,
     * ICON_STATIC included, leaves every layer still.
     */
    public static int ICON_ANIMATED=0;
    public static int ICON_STATIC=1;
    /**
     * Base icon box in density-independent units, which the constructor turns into pixels. Every
     * size and margin below is a fraction of these.
     */
    private int sWidth=70, sHeight=70 ;
    private Context c;
    private float screenDensity;

    public WeatherIcon(WindowManager w, Context c) {
        DisplayMetrics metrics = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(metrics );
        // scaledDensity is the display density times the user's font scale, so the icon box also
        // grows with a larger font setting.
        this.screenDensity = metrics.scaledDensity;
        this.c=c;
        // For example, a scaledDensity of 1.5 makes the box 105 by 105 pixels. The cast truncates,
        // so 70 times 1.33 gives 93.
        sWidth=(int) (sWidth*screenDensity);
        sHeight=(int) (sHeight*screenDensity);
        
    }

    public void setIcon(RelativeLayout rl, int id, int type) {
    	// The previous icon's views are removed first, so repeated calls never stack a second set.
    	rl.removeAllViews();
        // RelativeLayout draws later children on top, so each branch adds views back to front.
        // Clouds come after the sun, moon or drops so they cover them, and the thunder of id 65
        // comes last so it sits above the clouds.
        if (id == 50 ) {
            ImageView iv1 = getSun();
            // The sun is added without layout params, so it gets the layout's default wrap-content
            // params and no alignment rules.
            rl.addView(iv1);
            startAnimation(iv1, getRotation(), type);
        } else if (id == 52 || id == 51 || id == 76 || id == 77) {
        	// Ids 51 and 52 put the sun behind the clouds, and 76 and 77 the moon. In this group
        	// the back layer is not animated.
        	if (id==52 || id == 51) {
                ImageView iv1 = getSun();
                rl.addView(iv1);
        	}  else {
                ImageView iv1 = getMoon();
                rl.addView(iv1);
        	}
            ImageView iv2 = getCloud();
            // Worked example at sWidth 105: the cloud is 52 by 52 pixels, with a right margin of
            // 42 and a bottom margin of 15 (105 times 0.15 is 15.75, truncated).
            rl.addView(iv2,getCloudParam(0.5,0,0,0.4,0.15));
            startAnimation(iv2,getCloudTranslation(0.9f,-0.6f,13,0), type);
            ImageView iv3 = getCloud();
            rl.addView(iv3,getCloudParam(0.7,0,0,0.1,0.25));
            // Ids 51 and 77 send the middle cloud across the whole layout, while 52 and 76 only
            // sway it in place.
            if (id==51 || id==77) {
            	startAnimation(iv3,getCloudTranslation(-0.9f,0.8f,15,0), type);
            } else {
            	startAnimation(iv3,getCloudTranslation2(0.1f,5), type);
            }
            ImageView iv4 = getCloud();
            rl.addView(iv4,getCloudParam(0.5,0,0,0.18,0.1));
            startAnimation(iv4,getCloudTranslation(-0.8f,0.7f,8,0), type);
        } else if (id == 53 || id == 54){
            ImageView iv1 = getSun();
            rl.addView(iv1);
            ImageView iv4 = getRain();
            rl.addView(iv4,getRainParam(0,0,0.33,0.1));
            startAnimation(iv4, getRainTranslation(0), type);
            // Id 54 adds two more drops with start offsets of 555 and 888 ms, so the three drops
            // begin falling at staggered times.
            if (id==54) {
                ImageView iv5 = getRain();
                rl.addView(iv5,getRainParam(0,0,0.2,0.1));
                startAnimation(iv5, getRainTranslation(555), type);
                ImageView iv6 = getRain();
                rl.addView(iv6,getRainParam(0,0,0.45,0.15));
                startAnimation(iv6, getRainTranslation(888), type);
            }
            ImageView iv2 = getCloud();
            rl.addView(iv2,getCloudParam(0.5,0,0,0.2,0.30));
            startAnimation(iv2,getCloudTranslation2(0.05f,5), type);
            ImageView iv3 = getCloud();
            rl.addView(iv3,getCloudParam(0.4,0,0,0.2,0.20));
            startAnimation(iv3,getCloudTranslation2(0.1f,2), type);
        } else if (id == 60){
            ImageView iv2 = getCloud();
            rl.addView(iv2,getCloudParam(0.5,0,0,0.4,0.15));
            startAnimation(iv2,getCloudTranslation2(0.2f,3), type);
            ImageView iv3 = getCloud();
            rl.addView(iv3,getCloudParam(0.7,0,0,0.1,0.25));
            startAnimation(iv3,getCloudTranslation2(0.1f,4), type);
            ImageView iv4 = getCloud();
            rl.addView(iv4,getCloudParam(0.5,0,0,0.18,0.1));
            startAnimation(iv4,getCloudTranslation(-0.8f,0.75f,10,0), type);
            ImageView iv5 = getCloud();
            rl.addView(iv5,getCloudParam(0.55,0,0,0.4,0.45));
            startAnimation(iv5,getCloudTranslation(0.92f,-0.65f,12,0), type);
        } else if (id == 61){
            ImageView iv1 = getCloud();
            rl.addView(iv1,getCloudParam(0.3,0,0,0.22,0.65));
            startAnimation(iv1,getCloudTranslation(-0.8f,0.6f,12,0), type);
            ImageView iv2 = getCloud();
            rl.addView(iv2,getCloudParam(0.5,0,0,0.4,0.15));
            startAnimation(iv2,getCloudTranslation2(0.15f,4), type);
            ImageView iv3 = getCloud();
            rl.addView(iv3,getCloudParam(0.7,0,0,0.1,0.25));
            startAnimation(iv3,getCloudTranslation2(0.1f, 6), type);
            ImageView iv4 = getCloud();
            rl.addView(iv4,getCloudParam(0.5,0,0,0.18,0.1));
            startAnimation(iv4,getCloudTranslation2(0.18f, 5),type);
            ImageView iv5 = getCloud();
            rl.addView(iv5,getCloudParam(0.55,0,0,0.4,0.45));
            startAnimation(iv5,getCloudTranslation(0.92f,-0.65f,20,0), type);
            ImageView iv6 = getCloud();
            rl.addView(iv6,getCloudParam(0.3,0,0,0.45,0.1));
            startAnimation(iv6,getCloudTranslation(0.75f,-0.6f,18,0), type);
        } else if (id == 62 || id == 63 || id == 64 || id == 65){
            ImageView iv1 = getRain();
            rl.addView(iv1,getRainParam(0,0,0.22,0.18));
            startAnimation(iv1, getRainTranslation(0), type);
            ImageView iv1a = getRain();
            rl.addView(iv1a,getRainParam(0,0,0.6,0.23));
            startAnimation(iv1a, getRainTranslation(101), type);
            // Ids 62, 63 and 65 add one more drop, and 64 adds three, for five drops in all. Every
            // drop has its own start offset.
            if (id==62 || id == 63 || id==65){
                ImageView iv6a = getRain();
                rl.addView(iv6a,getRainParam(0,0,0.44,0.06));
                startAnimation(iv6a, getRainTranslation(222), type);
            } else {
                ImageView iv6b = getRain();
                rl.addView(iv6b,getRainParam(0,0,0.53,0.1));
                startAnimation(iv6b, getRainTranslation(233), type);
                ImageView iv5a = getRain();
                rl.addView(iv5a,getRainParam(0,0,0.4,0.15));
                startAnimation(iv5a, getRainTranslation(349), type);
                ImageView iv4a = getRain();
                rl.addView(iv4a,getRainParam(0,0,0.3,0.05));
                startAnimation(iv4a, getRainTranslation(479), type);
            }
            ImageView iv2 = getCloud();
            rl.addView(iv2,getCloudParam(0.4,0,0,0.45,0.36));
            startAnimation(iv2,getCloudTranslation2(0.05f, 3), type);
            ImageView iv3 = getCloud();
            rl.addView(iv3,getCloudParam(0.6,0,0,0.15,0.38));
            startAnimation(iv3,getCloudTranslation2(0.1f,4), type);
            ImageView iv4 = getCloud();
            rl.addView(iv4,getCloudParam(0.4,0,0,0.23,0.31));
            startAnimation(iv4,getCloudTranslation2(0.17f,5), type);
            ImageView iv5 = getCloud();
            rl.addView(iv5,getCloudParam(0.45,0,0,0.4,0.56));
            startAnimation(iv5,getCloudTranslation2(0.14f,6), type);
            // Only id 65 adds the two flashing thunder layers, and the second starts 222 ms after
            // the first.
            if (id==65) {
                ImageView iv2a = getThunder();
                rl.addView(iv2a, getThunderParam(0.35,0,0,.39,.2));
                startAnimation(iv2a,getThunderAlpha(0), type);
                ImageView iv3a = getThunder();
                rl.addView(iv3a, getThunderParam(0.35,0,0,.22,.28));
                startAnimation(iv3a,getThunderAlpha(222), type);
            }
    	} else if (id>=70 && id<=75){
    		ImageView iv1 = getMoon();
    		rl.addView(iv1);
    		startAnimation(iv1, getRotation(), type);
    	} else {
    		// Any other id, including negatives and gaps such as 55, gets one static picture from
    		// getOth with no animation, whatever type is.
    		ImageView iv1 = getOth(id);
    		rl.addView(iv1);
    	}
    }

    /**
     * The Handler posts the start 50 ms later onto the thread that created it, by which time
     * setIcon has already added the view. For any type other than ICON_ANIMATED nothing is
     * scheduled, and the view stays where the layout put it.
     */
    private void startAnimation(final ImageView iv, final Animation anim, final int type) {
        if (type == ICON_ANIMATED) {
			Handler handler = new Handler();
		      handler.postDelayed(new Runnable() {
		          public void run() {
				        iv.startAnimation(anim);		        	  
		          }
		      }, 50);
        }
    }

	/**
	 * Cloud, rain and thunder views use FIT_CENTER, which scales the image into the box the layout
	 * params give while keeping its aspect ratio.
	 */
	private ImageView getCloud() {
	    ImageView iv = new ImageView(c);
	    iv.setImageResource(R.drawable.cloud);
	    iv.setScaleType(ScaleType.FIT_CENTER);
	    return iv;
	}
	private ImageView getRain() {
	    ImageView iv = new ImageView(c);
	    iv.setImageResource(R.drawable.rain);
	    iv.setScaleType(ScaleType.FIT_CENTER);
	    return iv;
	}
	private ImageView getThunder() {
	    ImageView iv = new ImageView(c);
	    iv.setImageResource(R.drawable.thunder);
	    iv.setScaleType(ScaleType.FIT_CENTER);
	    return iv;
	}
    /**
     * Sun, moon and fallback views use FIT_XY, which stretches the image to the view bounds. Their
     * max height and width are set to the scaled box.
     */
    private ImageView getSun() {
        ImageView iv = new ImageView(c);
        iv.setImageResource(R.drawable.sun);
    	iv.setMaxHeight(sHeight); 
    	iv.setMaxWidth(sWidth); 
	    iv.setScaleType(ScaleType.FIT_XY);
        return iv;
    }
    
    /**
     * Maps each listed id to a drawable and every other value to the na drawable.
     */
    private ImageView getOth(int type) {
        ImageView iv = new ImageView(c);
        if (type == 80) {
            iv.setImageResource(R.drawable.ic80);		        
        } else if (type == 81) {
            iv.setImageResource(R.drawable.ic81);
        } else if (type == 82) {
            iv.setImageResource(R.drawable.ic82);		        
        } else if (type == 83) {
            iv.setImageResource(R.drawable.ic83);
        } else if (type == 84) {
            iv.setImageResource(R.drawable.ic83);
        } else if (type == 85) {
            iv.setImageResource(R.drawable.ic85);
        } else if (type == 90) {
            iv.setImageResource(R.drawable.ic90);		        
        } else if (type == 91) {
            iv.setImageResource(R.drawable.ic91);		        
        } else if (type == 92) {
            iv.setImageResource(R.drawable.ic92);		        
        } else if (type == 93) {
            iv.setImageResource(R.drawable.ic93);		        
        }  else {
            iv.setImageResource(R.drawable.na);
        }
    	iv.setMaxHeight(sHeight); 
    	iv.setMaxWidth(sWidth); 
	    iv.setScaleType(ScaleType.FIT_XY);
        return iv;
    }
	private ImageView getMoon() {
	    ImageView iv = new ImageView(c);
	    iv.setImageResource(R.drawable.moon);
	    iv.setMaxHeight(sHeight); 
	    iv.setMaxWidth(sWidth); 
	    iv.setScaleType(ScaleType.FIT_XY);
	    return iv;
	}

	/**
	 * size scales both sides of the box, and each margin is its fraction times the box. Worked
	 * example: (0.7,0,0,0.1,0.25) at 105 gives 73 by 73 pixels with margins of 10 right and 26
	 * bottom.
	 */
	private RelativeLayout.LayoutParams getCloudParam(double size, double left, double top, double right, double bottom) {
		RelativeLayout.LayoutParams lay=new RelativeLayout.LayoutParams((int) (sWidth*size),(int) (sHeight*size));
		lay.addRule(12); lay.addRule(11);
		// The top margin uses sWidth. Because sWidth and sHeight start equal and are scaled by the
		// same density, it gives the same pixels as sHeight would.
		lay.setMargins((int) (sWidth*left), (int) (sWidth*top), (int) (sWidth*right),(int) (sHeight*bottom));
		return lay;
	}
	
	/**
	 * Thunder shares cloud placement exactly, so the same fraction arguments give the same size
	 * and margins.
	 */
	private RelativeLayout.LayoutParams getThunderParam(double size, double left, double top, double right, double bottom) {
		return getCloudParam(size, left, top, right, bottom);
	}
	
	private RelativeLayout.LayoutParams getRainParam(double left, double top, double right, double bottom) {
		// Drops have a fixed size of a fifth of the box, 21 by 21 pixels at sWidth 105. Only the
		// margins vary from drop to drop.
		RelativeLayout.LayoutParams lay=new RelativeLayout.LayoutParams((int) (sWidth*0.2),(int) (sHeight*0.2));
		lay.addRule(12); lay.addRule(11);
		lay.setMargins((int) (sWidth*left), (int) (sWidth*top), (int) (sWidth*right), (int) (sHeight*bottom));
		return lay;
	}
	
	private Animation  getRotation() {
		// Rocks the view between 0 and 30 degrees around its own centre, 2 s each way, reversing
		// forever.
		RotateAnimation anim  = new RotateAnimation(0f,30f,Animation.RELATIVE_TO_SELF,.5f, Animation.RELATIVE_TO_SELF,.5f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setDuration(2000);
		return anim;
	}
	
	private Animation getCloudTranslation(float from, float to, int speed, int startOffset) {
		// X moves between the from and to fractions of the parent's width while Y stays put. In
		// the default restart mode each pass jumps back to the start. So (0.9f,-0.6f,13,0) drifts
		// a cloud from 90 percent of the width right of its spot to 60 percent left over 13 s,
		// then repeats.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setStartOffset(startOffset);
		// speed is seconds per pass, so larger values drift more slowly.
		anim.setDuration(speed*1000);
		return anim;
	}
	
	private Animation getCloudTranslation2(float distance, int speed) {
		// Sways from plus to minus distance of the view's own width and back again. With 0.1f and
		// 5, a 52-pixel cloud moves from about 5 pixels right to 5 left over 5 s, then returns.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, distance, Animation.RELATIVE_TO_SELF, -distance, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setStartOffset(0);
		anim.setDuration(speed*1000);
		return anim;
	}
	
	private Animation getRainTranslation(int startOffset) {
		// vary speed, so different drops should not fall at the same time.
		int minDuration=2000; // fastest
		// Math.random is below 1, so duration lies between 2000 and 2999 ms.
		int duration = minDuration + (int) (Math.random()*1000);
		// Each drop falls from 30 percent of the parent's height above its spot to a full parent
		// height below, then restarts from the top.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, -0.3f,	Animation.RELATIVE_TO_PARENT, 1f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setStartOffset(startOffset);
		anim.setDuration(duration);
		return anim;
	}
	private Animation getThunderAlpha(int startOffset) {
		// Fades from transparent to fully opaque in 500 ms and back, forever. The startOffset
		// argument delays the first flash.
		AlphaAnimation anim = new AlphaAnimation(0,1);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setStartOffset(0);
		anim.setDuration(500);
		anim.setStartOffset(startOffset);
		return anim;
	}
}
