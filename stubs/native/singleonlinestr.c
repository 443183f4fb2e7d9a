/* Native stand-in for libsingleonlinestr: GetEncryptionKey.getCustomKey returns the project's own shared key
 * (request-signing appkey and DES key of the node URL; the replacement server uses the same key). */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_dallano_garmemex_speex_encode_GetEncryptionKey_getCustomKey(JNIEnv *env, jclass cls, jint which)
{
	(void) cls;
	(void) which;
	return (*env)->NewStringUTF(env, "k3yStub8");
}
