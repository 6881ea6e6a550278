/* Stand-in for the game's protected native library, which is not here: it exports only the method
 * np.dcc.protect.EntryPoint declares, and does nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_np_dcc_protect_EntryPoint_stub(JNIEnv *env, jclass type, jint time) {
}
