/* Native stand-in for the app's libspeex JNI: com.dallano.garmemex.speex.encode.Speex open/encode/decode
 * handed on to Debian's libspeex (narrowband encoder and decoder, one shared pair per process). */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <speex/speex.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static void *enc_state;
static void *dec_state;
static SpeexBits enc_bits;
static SpeexBits dec_bits;
static int frame_size;

JNIEXPORT jint JNICALL
Java_com_dallano_garmemex_speex_encode_Speex_open(JNIEnv *env, jobject obj, jint compression)
{
	int quality = compression;
	(void) env;
	(void) obj;
	pthread_mutex_lock(&lock);
	if (enc_state == NULL) {
		enc_state = speex_encoder_init(&speex_nb_mode);
		dec_state = speex_decoder_init(&speex_nb_mode);
		speex_bits_init(&enc_bits);
		speex_bits_init(&dec_bits);
		speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &frame_size);
	}
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
	pthread_mutex_unlock(&lock);
	return 0;
}

/* Encodes size samples of lin from offset (whole frames; a short last frame is padded with silence) into
 * one packet; returns its length in bytes. */
JNIEXPORT jint JNICALL
Java_com_dallano_garmemex_speex_encode_Speex_encode(JNIEnv *env, jobject obj, jshortArray lin, jint offset,
		jbyteArray encoded, jint size)
{
	jint written;
	jshort frame[640];
	jint done;
	jint out_len = (*env)->GetArrayLength(env, encoded);
	jint in_len = (*env)->GetArrayLength(env, lin);
	(void) obj;
	if (offset < 0 || size <= 0 || offset + size > in_len)
		return 0;
	pthread_mutex_lock(&lock);
	if (enc_state == NULL || frame_size <= 0 || frame_size > 640) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	speex_bits_reset(&enc_bits);
	for (done = 0; done < size; done += frame_size) {
		jint n = size - done < frame_size ? size - done : frame_size;
		memset(frame, 0, sizeof(frame));
		(*env)->GetShortArrayRegion(env, lin, offset + done, n, frame);
		speex_encode_int(enc_state, (spx_int16_t *) frame, &enc_bits);
	}
	{
		char out[4096];
		int max = out_len < (jint) sizeof(out) ? out_len : (jint) sizeof(out);
		written = speex_bits_write(&enc_bits, out, max);
		(*env)->SetByteArrayRegion(env, encoded, 0, written, (const jbyte *) out);
	}
	pthread_mutex_unlock(&lock);
	return written;
}

/* Decodes the first size bytes of encoded into lin (as many whole frames as fit); returns the number of
 * samples written. */
JNIEXPORT jint JNICALL
Java_com_dallano_garmemex_speex_encode_Speex_decode(JNIEnv *env, jobject obj, jbyteArray encoded, jshortArray lin,
		jint size)
{
	char in[4096];
	jshort frame[640];
	jint done = 0;
	jint in_len = (*env)->GetArrayLength(env, encoded);
	jint out_len = (*env)->GetArrayLength(env, lin);
	(void) obj;
	if (size <= 0 || size > in_len || size > (jint) sizeof(in))
		return 0;
	pthread_mutex_lock(&lock);
	if (dec_state == NULL || frame_size <= 0 || frame_size > 640) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	(*env)->GetByteArrayRegion(env, encoded, 0, size, (jbyte *) in);
	speex_bits_read_from(&dec_bits, in, size);
	while (done + frame_size <= out_len && speex_bits_remaining(&dec_bits) > 0) {
		if (speex_decode_int(dec_state, &dec_bits, (spx_int16_t *) frame) != 0)
			break;
		(*env)->SetShortArrayRegion(env, lin, done, frame_size, frame);
		done += frame_size;
	}
	pthread_mutex_unlock(&lock);
	return done;
}
