/*
 * Shows button-hint images as overlay windows and drives an on-screen menu, using a single
 * controller instance that init builds. The constructor stores the activity context and window
 * manager in static fields, which the static helpers (preferences, bitmap loading, removeTips)
 * depend on. It also derives DefaultFlags.enabled from the screen size and seeds default
 * preferences. addConfigTips reads a binary layout from the app's data folder or its assets, maps
 * each record's key code to an asset image and adds one overlay per record to tipViews; removeTips
 * takes them all down. onMenuKey toggles the menu through GrapeMenuView's static flags and
 * MenuHandler messages, hiding tips while the menu is up and restoring them when the
 * "handlermodelopen" preference is true. init must run before the rest, and initGrapeMenu before
 * addMenuView or removeMenuView.
 */
package com.talsavia.ptsdk.tips;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.talsavia.ptsdk.logging.DefaultFlags;
import com.talsavia.ptsdk.logging.PutaoLog;
import com.talsavia.ptsdk.ui.GrapeMenuView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TipsController {
	
	public static  boolean enabled=false;
	/**
	 * Toggled only by onMenuKey; true from the press that sends message 1 until a later press
	 * resets it.
	 */
	public static boolean menuShown=false;
	/**
	 * In-memory copy of the "handlermodelopen" preference, updated together with it by
	 * setHandlerModeOpen.
	 */
	public static boolean handlerModeOpen=false;
	/**
	 * Set by the private constructor; the static helpers below read it and either do nothing
	 * (prefs) or throw (asset and cache loaders) while it is still null.
	 */
	private  static Context appContext=null;
	/**
	 * Shared by every overlay: tips are added to and removed from this manager, so it must stay
	 * the same object between addConfigTips and removeTips.
	 */
	private  static WindowManager  windowManager=null;
	public static TipsController instance=null;
	/**
	 * Holds every overlay view that addConfigTips added, so removeTips can detach exactly those;
	 * it is non-empty only after addView succeeded, which implies windowManager was set.
	 */
	private static ArrayList tipViews = new ArrayList();
	/**
	 * Package whose data folder addConfigTips searches for t.b; setPackageName must run first, or
	 * the path is built with the text "null".
	 */
	public static String pkgName=null;
	private Activity activity=null;
	private MenuHandler menuHandler=null;
	private LayoutParams menuParams=null;
	private GrapeMenuView menuView=null;
	ImageView imageView=null;
	public TipsController(){
	}
	/**
	 * Field order matters: appContext must be set before buildSharedPreference, which returns
	 * early when the context is null, and windowManager before updateScreenSize, which reads the
	 * display from it.
	 */
	private TipsController(Activity activity, Context context, WindowManager windowManager){
		this.activity=activity;
		this.appContext=context;
		this.windowManager = windowManager;
		menuHandler=MenuHandler.getInstance();
		updateScreenSize();
		buildSharedPreference("com.talsavia.ptsdk");
	}
	/**
	 * Returns null if the file cannot be opened or BitmapFactory cannot decode it; the finally
	 * block closes the stream in both the success and failure paths.
	 */
	public static Bitmap loadBitmapFile(File file){
		FileInputStream is = null;
		Bitmap bitmap=null;
        try {
                is = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {
                e.printStackTrace();
        } finally {
                try {
                       if (null != is) {
                               is.close();
                        }
                } catch (IOException e) {
                        e.printStackTrace();
                }
        }
		return bitmap;


	}
	/**
	 * Never creates an instance; it returns whatever init stored, so it is null until init has
	 * run.
	 */
	public static TipsController getInstance() {
		if(null != instance){
			return instance;
		}
		return instance;
	}

	// Reads a big-endian 16-bit value from the first two bytes.
	public static short readShort(byte[] bytes)
	  {
	    int pos=0;
	    short result = 0;
	    
	    // bytes[0] is sign-extended before the shift, and the mask keeps those high bits, so a
	    // first byte of 0xFF with 0xFE gives 0xFFFFFFFE, which is -2 as a short.
	    result |= (0xFFFFFF00 & (bytes[(pos)] << 8));
	    // Masking drops the sign extension of the low byte; for {0x01, 0x2C} this gives 0x0100 |
	    // 0x2C = 300.
	    result |= (0x000000FF & (bytes[(1 + pos)]));
	    
	    return result;
	  }
	
	// Tips are drawn at full size only on screens larger than 1800x900.
	private void updateScreenFlag(int width  , int height  ){
		// Both bounds are strict: 1920x1080 turns the flag on, while 1800x1000 or 1280x720 leaves
		// it off.
		if(  height> 900  &&  width > 1800  ){
			DefaultFlags.enabled = true;
		}else{
			DefaultFlags.enabled = false;
		}
	} 
	
	/**
	 * Old tips are removed before the new controller is built because they belong to the previous
	 * static windowManager, which the constructor overwrites.
	 */
	public static void init(Activity activity, Context context, final WindowManager windowManager) {
		removeTips() ;
		instance=new TipsController( activity,   context,  windowManager) ; 
	}
	
	/**
	 * Before init the context is null and the write is silently skipped; commit writes
	 * synchronously.
	 */
	public static void setPref(String fileName, String key, boolean value) {
		 if(appContext != null){
			 SharedPreferences pref = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE); 
			 Editor edit = pref.edit(); 
			 edit.putBoolean(key, value); 
			 edit.commit(); 
		 }
	}

	/**
	 * Returns false both before init and when the key has never been written.
	 */
	public static boolean getPref(String fileName, String key) {
		 if(appContext != null){
			 SharedPreferences pref = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE); 
			 return pref.getBoolean(key, false); 
		 }
		 return false; 
	}
	public static void buildSharedPreference(String fileName) {
		if(appContext != null){
			 SharedPreferences pref = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE); 
			 // "sharefirst" defaults to true when absent, so only the very first run seeds the
			 // three keys; later runs keep whatever values were stored since.
			 boolean firstRun=pref.getBoolean("sharefirst", true);
			 PutaoLog.info("GrapeMenueControler","  buildSharepreference  judeg if sharepreference creat fist defalut is true : "+firstRun);

			 if(firstRun)
			 {
				 PutaoLog.info("GrapeMenueControler","  buildSharepreference  sharepreference is first creat next to set for first time : ");

				 Editor edit = pref.edit(); 
				 edit.putBoolean("sharefirst", false);
				 edit.putBoolean("tipopen", false); 
				 edit.putBoolean("handlermodelopen", false); 
				 edit.commit(); 
			 }
		}
	}
	
	/**
	 * Detaches each tracked overlay from the shared window manager, then empties the list so a
	 * second call does nothing.
	 */
	public static void removeTips() {
		PutaoLog.info("GrapeMenueControler","  to remove config tips : ");
		if (tipViews.size() > 0) {
			for (int i = 0; i < tipViews.size(); i++) {
				windowManager.removeView( (View)tipViews.get(i));
			}
			tipViews.clear();
		}
	}
	
	public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
    }
	/**
	 * Looks in the app's private ptsdk folder for ".p" files other than dft.p; returns null when
	 * the folder is missing or empty, and an empty list when no file matches or none decodes.
	 */
	public static ArrayList loadCachedBitmaps(){
		File folder = new File( "/data/data"+File.separator+ appContext.getPackageName()+"/ptsdk"); 
		if (folder.exists()) {
			File[] files = folder.listFiles();
			if (files == null || files.length <= 0) {
				return null;
			}
			ArrayList bitmaps = new ArrayList();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().endsWith(".p")&&(!files[i].getName() .equals("dft.p"))) {
					Bitmap bitmap = TipsController.loadBitmapFile(files[i]);
					if (bitmap != null)
						bitmaps.add(bitmap);
				}
			}
			return bitmaps;
		} 
		return null;
	}
		/**
		 * Tries ptsdk/1.p to 4.p in order, keeping those that decode, and only when none loaded
		 * falls back to ptsdk/dft.p; the list may still end up empty.
		 */
		public static ArrayList loadAssetBitmaps() {
			AssetManager mgr = appContext.getAssets();
			ArrayList bitmaps = new ArrayList();
			Bitmap bitmap=null;	
		      try {				
			       bitmap=loadAssetBitmap("ptsdk/1.p");
			       if(null!=bitmap)
			    	   bitmaps.add(bitmap);
			       bitmap=loadAssetBitmap("ptsdk/2.p");
			       if(null!=bitmap)
			    	   bitmaps.add(bitmap);
			       bitmap=loadAssetBitmap("ptsdk/3.p");
			       if(null!=bitmap)
			    	   bitmaps.add(bitmap);
			       bitmap=loadAssetBitmap("ptsdk/4.p");
			       if(null!=bitmap)
			    	   bitmaps.add(bitmap);
				}				
			catch (Exception e) {				
				e.printStackTrace();			
			}	
		      // loadAssetBitmap already absorbs IOException, so this catch only sees runtime
		      // failures, in which case the method returns null rather than a list.
		      try {
		      if(bitmaps==null||bitmaps.size()<=0)
		      {
		    	  PutaoLog.info("GrapeMenueControler"," read bitmap from ptsdk ");

	    	  bitmap=loadAssetBitmap("ptsdk/dft.p");
	    	  if(null!=bitmap)
	    	      bitmaps.add(bitmap);
		      }
		      }catch (Exception e) {				
					e.printStackTrace();				
				bitmaps=null;
				}	
		      
			return bitmaps;
	}	
		/**
		 * Returns false when external storage is not mounted, without checking the path at all.
		 */
		public static boolean existsOnSdCard(String filename) {
	        if(!isSdCardMounted()) return false;
	        else return (new File(filename)).exists();
	    }
		/**
		 * Returns null when the asset is missing (IOException) or cannot be decoded; the stream is
		 * closed only when the open succeeds.
		 */
		public static Bitmap loadAssetBitmap(String fileName) {
			AssetManager mgr = appContext.getAssets();
			InputStream is =null;	
			Bitmap bitmap=null;
			try {				
				is = mgr.open(fileName);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				}				
			catch (IOException e) {				
				e.printStackTrace();			
			}			
			return bitmap;
	}	

	/**
	 * Only key 2 is acted on; value must be an Integer, and level n turns on level1 through leveln
	 * and clears the rest, so 3 gives true, true, true, false, while values outside 0 to 4 leave
	 * the flags as they were.
	 */
	public void setMenuMode(int key, Object value){
		switch(key){
        	case 2:
	            int newLevel = (Integer)value; 
	            if(0 == newLevel){
	            GrapeMenuView.level1 = false;
	            GrapeMenuView.level2 = false;
				GrapeMenuView.level3 = false;
				GrapeMenuView.level4 = false;
				}
				
				if(1 ==newLevel){
					GrapeMenuView.level1 = true;
					GrapeMenuView.level2 = false;
					GrapeMenuView.level3 = false;
					GrapeMenuView.level4 = false;
				}
				
				if(2 ==newLevel){
					GrapeMenuView.level1 = true;
					GrapeMenuView.level2 = true;
					GrapeMenuView.level3 = false;
					GrapeMenuView.level4 = false;
					
				}
				
				if(3 ==newLevel){
					GrapeMenuView.level1 = true;
					GrapeMenuView.level2 = true;
					GrapeMenuView.level3 = true;
					GrapeMenuView.level4 = false;
				}
				if(4 ==newLevel){
					GrapeMenuView.level1 = true;
					GrapeMenuView.level2 = true;
					GrapeMenuView.level3 = true;
					GrapeMenuView.level4 = true;
				}

			break;
	default:
		break;
	}

}
public void setPackageName(String pname)
{
	pkgName=pname;
}

/**
 * The choice is persisted first so onMenuKey and showTipsFirst see it; existing tips are always
 * cleared, and only turning the mode on redraws them from the layout for pkgName.
 */
public void setHandlerModeOpen(boolean mode)
{
	setPref("com.talsavia.ptsdk", "handlermodelopen", mode);

	if(mode)
	{
		handlerModeOpen=true;
		if(null!=tipViews&&tipViews.size()>0)
		{
			removeTips();
		}

		addConfigTips(pkgName);
	}
	else
	{
		handlerModeOpen=false;
		if(null!=tipViews&&tipViews.size()>0)
		{
			removeTips();
		}

	}
}
public boolean isMenuShown()
{
	return menuShown;
}
public void refreshMenuView() {
	
	// The menu key's restore refreshes a controller that init has just made anew, before any menu.
	if(null!=menuView)
	menuView.postInvalidate();
}
/**
 * Three cases: the menu is not shown yet; it is shown with exactly one of hidden or visible set;
 * or any other flag combination, which hides it.
 */
public void onMenuKey() {
	

	
	
	if(!menuShown)
	{
		// Existing tips are removed before the menu opens so the overlays do not cover it.
		TipsController.getInstance().removeTips();
		menuShown=true;
		PutaoLog.info("GrapeMenueControler"," keyevent -> keycode is 8");
		// Message 1 is what opens the menu; this press only records that state in menuShown.
		menuHandler.sendEmptyMessage(1);
		removeTips();
		
	}
	else
	{
		if(!GrapeMenuView.hidden&&GrapeMenuView.visible)
		{
			// hidden and visible are both cleared before addConfigTips below, because that method
			// draws tips only when both are false.
			GrapeMenuView.state= 1;	
			GrapeMenuView.hidden=false;
			GrapeMenuView.visible=false;
			GrapeMenuView.offset=0;	
			GrapeMenuView.delay=200;	
			menuShown=false;
			boolean tipflag=TipsController.getPref("com.talsavia.ptsdk", "handlermodelopen");
			if(tipflag)
				addConfigTips(pkgName);
			// Message 0 is sent before message 2, so the handler receives them in that order.
			menuHandler.sendEmptyMessage(0);
			menuHandler.sendEmptyMessage(2);
		}
		else if(GrapeMenuView.hidden&&!GrapeMenuView.visible)
		{
			GrapeMenuView.state = 1;
			GrapeMenuView.hidden=false;	
			GrapeMenuView.visible=false;		
			GrapeMenuView.offset=0;		
			GrapeMenuView.delay=200;		
			menuShown=false;
			boolean tipflag=TipsController.getPref("com.talsavia.ptsdk", "handlermodelopen");
			if(tipflag)
			{
				addConfigTips(pkgName);
			}
			menuHandler.sendEmptyMessage(0);
			menuHandler.sendEmptyMessage(2);
		}
		else
		{
		// The menu is marked hidden here, and hideMenu sends message 2 again after the flags
		// change.
		menuHandler.sendEmptyMessage(2);
		menuShown=false;
		GrapeMenuView.hidden=true;	
		GrapeMenuView.visible=false;		
		hideMenu(); 
		boolean tipflag=TipsController.getPref("com.talsavia.ptsdk", "handlermodelopen");
		
		if(tipflag)
		{
			addConfigTips(pkgName);
		}
		}
	}
	
}
public void hideMenu() {
	
	menuHandler.sendEmptyMessage(2);
}

/**
 * Draws tips right away only if the stored "handlermodelopen" preference is true; it does not
 * clear existing tips first.
 */
public void showTipsFirst() {
	PutaoLog.info("GrapeMenueControler","showTipsFirst");
	boolean tipsopen=TipsController.getPref("com.talsavia.ptsdk", "handlermodelopen");
	PutaoLog.info("GrapeMenueControler","showTipsFirst tipopen is:"+tipsopen);
	if(tipsopen)
	{
		addConfigTips(pkgName);
	}
}
// t.b layout: one config-count byte, one tip-count byte, then per tip five
// big-endian shorts: key code, x, y, width, height.
public void addConfigTips(String pkgnm) {
	PutaoLog.info("GrapeMenueControler","  addConfigTips  pkgnm : "+pkgnm);
	int tipconfigcount=0;
	int tipcount=0;
	InputStream fis=null;
	// Tips are drawn only while the menu is neither hidden nor visible; initGrapeMenu sets hidden,
	// so no tips appear until onMenuKey clears that flag.
	if(!GrapeMenuView.hidden&&!GrapeMenuView.visible)
	{
		  try { 
				// The data-folder copy takes priority over the one packaged in assets.
				if (existsConfig("/t.b",pkgnm)) {
					PutaoLog.info("GrapeMenueControler","  t.b exist in sdcard : ");
					fis  = openFileStream("/data/data"+File.separator+pkgnm+"/ptsdk/t.b");	
					if(null!=fis)
					{
					}
					else
					{
					PutaoLog.info("GrapeMenueControler","  t.b exist in sdcard but read fail ");

						return;
					}
				}
				else
				{
					PutaoLog.info("GrapeMenueControler","  t.b exist in assent : ");
					AssetManager mgr = appContext.getAssets();	
					fis = mgr.open("ptsdk/t.b");	
					if(null!=fis)	
					{
					}
					else
					{
						PutaoLog.info("GrapeMenueControler","  t.b exist in assent but read fail: ");

						return;
					}
				}

				byte buffer[]  = new byte[2];
				// The config count is only logged. If the file is empty, read returns -1 for the
				// tip count, so the loop below does not run.
				tipconfigcount=fis.read();
				PutaoLog.info("GrapeMenueControler","  read from t.b ,and the tip configcount is : "+tipconfigcount);
				tipcount=fis.read();
				PutaoLog.info("GrapeMenueControler","  read from t.b ,and the tip count is : "+tipcount);
				ImageView imageView = null;
				Short keycode;
				short ppx;
				short ppy;
				short pw;
				short ph;

				// A single LayoutParams is reused for every tip. A record with width or height 0
				// keeps the previous tip's value, or WRAP_CONTENT for the first one. The
				// not-focusable and not-touchable flags let key and touch input pass through to
				// the window below.
				final LayoutParams layout = new  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE ,  PixelFormat.RGBA_8888);
				layout.alpha=0.8f;
				int tipIndex=0;
				while(tipIndex<tipcount)
				{
					
					PutaoLog.info("GrapeMenueControler","  read from t.b , start read number is : "+tipIndex);

					// Only the first read of each record is checked. At end of stream the record
					// is skipped, but tipIndex still advances, so the loop always ends after
					// tipcount passes.
					if (fis.read(buffer, 0, 2) != -1) {

						keycode= readShort(buffer);
						
						fis.read(buffer, 0, 2);

						ppx=readShort(buffer);
						fis.read(buffer, 0, 2);

						ppy=readShort(buffer);
						fis.read(buffer, 0, 2);

						pw=readShort(buffer);
						fis.read(buffer, 0, 2);

						ph=readShort(buffer);
						PutaoLog.info("GrapeMenueControler","  read from t.b , key code is : "+keycode
								+" x = "+ppx
								+" y="+ppy
								+" w="+pw
								+" h="+ph);
						// Top-left gravity makes x and y offsets from the screen's top-left
						// corner.
						layout.gravity = Gravity.TOP | Gravity.LEFT;

						// The boxed Short is unboxed for the switch; each known code loads its own
						// image from ptsdk/t/ and adds one overlay.
						switch (keycode) {
						case KeyEvent.KEYCODE_HOME:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/hm.p"); 
	
	
							 // When the image is missing, the break leaves the switch with no view
							 // added. All five shorts of the record were already read, so the next
							 // record still starts at the right byte.
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 // On smaller screens the image is scaled by 0.667 and the layout
							 // shrinks with it: a record with x=150 and width=300 gives x=100 and
							 // width=200 after the int cast truncates 100.05 and 200.1.
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							// The view is tracked only after addView returns, so removeTips never
							// tries to remove a view that was not attached.
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
						case KeyEvent.KEYCODE_BACK:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/bk.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 // Same scaling rule as the home-key case: below the 1800x900
							 // threshold every coordinate and nonzero size is multiplied by 0.667
							 // and truncated.
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
	
						case KeyEvent.KEYCODE_BUTTON_A:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/a.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
						// Each button case repeats the same steps with a different asset image, so
						// changes to placement or scaling must be made in every case.
						case KeyEvent.KEYCODE_BUTTON_B:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/b.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
						case KeyEvent.KEYCODE_BUTTON_L1:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/lb.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
						case KeyEvent.KEYCODE_BUTTON_R1:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/rb.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
						case KeyEvent.KEYCODE_BUTTON_X:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/x.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
						case KeyEvent.KEYCODE_BUTTON_Y:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/y.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
						// The four D-pad directions follow the same pattern, each with its own
						// image.
						case KeyEvent.KEYCODE_DPAD_UP:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/du.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}

						case KeyEvent.KEYCODE_DPAD_DOWN:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/dd.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}

						case KeyEvent.KEYCODE_DPAD_LEFT:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/dl.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}

						case KeyEvent.KEYCODE_DPAD_RIGHT:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/dr.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
						case KeyEvent.KEYCODE_BUTTON_START:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/st.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
						// Codes 240 to 244 are matched as plain numbers rather than KeyEvent
						// constants; each still maps to its own asset image.
						case 240:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/dp.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
						case 241:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/al.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
						case 242:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/ar.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
						case 243:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/lt.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
	
						case 244:
						{
							imageView = new ImageView(appContext);
							 Bitmap bitmap=null; 
	
					     	  bitmap=loadAssetBitmap("ptsdk/t/rt.p"); 
	
	
							 if(null!=bitmap)
							 {
									 imageView.setImageBitmap(bitmap);
							 }
							 else
								 break;
							 if(!DefaultFlags.enabled)
								{
									imageView.setScaleX(0.667f);
									imageView.setScaleY(0.667f);
									if(pw!=0)
									{
										layout.width=(int) (pw*0.667f);	
									}
									if(ph!=0)
									{
										layout.height=(int) (ph*0.667f);	
									}
	
									layout.x=(int) (ppx*0.667f);	
									layout.y=(int) (ppy*0.667f);
				
								}
								else
								{
									if(pw!=0)
									{
										layout.width=pw;	
									}
									if(ph!=0)
									{
										layout.height=ph;	
									}
	
									layout.x=ppx;	
									layout.y=ppy;
								}
							windowManager.addView(imageView, layout);					
							PutaoLog.info("GrapeMenueControler","  addConfigTips: case 96");
							tipViews.add(imageView);
							break;
						}
						// Any other key code consumes its ten bytes without adding a view.
						default:
							break;
						}
					}
					PutaoLog.info("GrapeMenueControler","  read from t.b , end read number is : "+tipIndex);
	
					tipIndex++;
				}
				// Reached only when no IOException occurs; any exception thrown in the loop skips
				// this close.
				fis.close();
		  
		  }
					catch (IOException e)
		  {
			e.printStackTrace();
		  }
	  }
	}
	/**
	 * Does nothing when no window manager is set, so DefaultFlags.enabled keeps its previous
	 * value.
	 */
	public void updateScreenSize() {
		
		if(null==windowManager)
	    	 return;
		Display display = windowManager.getDefaultDisplay();
		 int width = display.getWidth();
		 int height = display.getHeight();
		 PutaoLog.info("GrapeMenueControler","width ==== "+width+" height==="+height);
		 updateScreenFlag(width, height);
	}
	
	/**
	 * Returns null when the file does not exist or cannot be opened; the caller owns and must
	 * close a returned stream.
	 */
	public InputStream openFileStream(String fileName) {
		InputStream fis = null;	
		File file = new File(fileName);
		if(file.exists()){
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		
		}
		return fis;
		}
	
	/**
	 * Reads the persisted preference rather than the static flag, so the answer reflects earlier
	 * runs even before setHandlerModeOpen is called.
	 */
	public boolean isHandlerModeOpen() {
		return getPref("com.talsavia.ptsdk", "handlermodelopen");
	}

	/**
	 * Must run before addMenuView or removeMenuView, which use menuParams and menuView without
	 * null checks. It starts the menu hidden, which also keeps addConfigTips from drawing tips.
	 */
	public void initGrapeMenu() {
	
			PutaoLog.info("GrapeMenueControler","initGrapeControlMenue");
			
			
			
			GrapeMenuView.hidden=true;	
			GrapeMenuView.visible=false;
			
			menuParams = new LayoutParams();
			menuParams.flags = LayoutParams.FLAG_ALT_FOCUSABLE_IM ;
			menuParams.flags |= LayoutParams.FLAG_FULLSCREEN ;		
			menuView = new GrapeMenuView(  activity.getApplicationContext(),  menuHandler);
	
	}
	/**
	 * A null tag is ignored and the previous GrapeMenuView.menuTag stays in place.
	 */
	public void setMenuTag(String tag) {
		if(null!=tag)
			GrapeMenuView.menuTag=tag;
	}
	// The first argument is not used; the path is always <pkg>/ptsdk/t.b.
	public boolean existsConfig(String fileName,String pkg) {
		return new File("/data/data"+File.separator+pkg +"/ptsdk/t.b").exists();	

	}
	/**
	 * Returns false before init and until the key is set, since buildSharedPreference seeds it as
	 * false.
	 */
	public boolean isTipOpen() {
		return TipsController.getPref("com.talsavia.ptsdk", "tipopen");
	}
	/**
	 * Alpha is set on the shared params each time just before the view is added.
	 */
	public void addMenuView() {
		PutaoLog.info("GrapeMenueControler","addGrapeControlView");
		menuParams.alpha=0.95f;
		windowManager.addView(menuView,menuParams );
	}
	/**
	 * Expects addMenuView to have attached the view to this same window manager first.
	 */
	public void removeMenuView() {
		menuView.postInvalidate();
		windowManager.removeView(menuView);

	}
}
