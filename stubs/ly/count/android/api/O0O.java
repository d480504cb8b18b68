package ly.count.android.api;

/**
 * Stand-in for the analytics library's debug switch (the library is not served by any registry):
 * only the one static flag that LogUtils.initFromStorage sets.
 */
public class O0O {
	public static boolean O;
}
