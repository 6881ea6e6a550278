package np.dcc.protect;

public class EntryPoint {

	  static {
	      // Runs once when the class is first used; throws UnsatisfiedLinkError if the library is
	      // missing.
	      System.loadLibrary("PaladinsStoryOfflineRPG");
	  }

	  /**
	   * Calls into the native library loaded above.
	   */
	  public static native void stub(int time);

}
