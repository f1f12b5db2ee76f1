/*
 * ogg_encoder.c - the JNI half of com.torvonix.OggWrapper, over libvorbis.
 *
 * Encodes 16-bit little-endian interleaved PCM to Ogg Vorbis (VBR). One
 * session at a time, held in static globals. Page bytes that do not fit in
 * the caller's output buffer are kept and returned by the next call.
 *
 * gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *     src/main/jni/ogg_encoder.c -o target/native/libogg-encoder.so \
 *     -lvorbisenc -lvorbis -logg
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <vorbis/vorbisenc.h>

static ogg_stream_state os;
static vorbis_info vi;
static vorbis_comment vc;
static vorbis_dsp_state vd;
static vorbis_block vb;
static int initialized = 0;
static int channel_count = 0;
static int ended = 0;

static unsigned char *pending = NULL; /* page bytes not yet handed back */
static long pending_len = 0;
static long pending_cap = 0;

static int append(const unsigned char *data, long len) {
  if (pending_len + len > pending_cap) {
    long cap = pending_cap ? pending_cap : 16384;
    while (cap < pending_len + len) cap *= 2;
    unsigned char *p = realloc(pending, cap);
    if (!p) return -1;
    pending = p;
    pending_cap = cap;
  }
  memcpy(pending + pending_len, data, len);
  pending_len += len;
  return 0;
}

static int append_page(const ogg_page *og) {
  if (append(og->header, og->header_len) < 0) return -1;
  return append(og->body, og->body_len);
}

/* Copies as many pending bytes as fit into out; keeps the rest. */
static jint drain(JNIEnv *env, jbyteArray out, jint max) {
  if (!out || max < 0) return -2;
  if (max > (*env)->GetArrayLength(env, out)) max = (*env)->GetArrayLength(env, out);
  long n = pending_len < max ? pending_len : max;
  if (n > 0) {
    (*env)->SetByteArrayRegion(env, out, 0, (jsize)n, (const jbyte *)pending);
    memmove(pending, pending + n, pending_len - n);
    pending_len -= n;
  }
  return (jint)n;
}

static void release(void) {
  if (initialized) {
    ogg_stream_clear(&os);
    vorbis_block_clear(&vb);
    vorbis_dsp_clear(&vd);
    vorbis_comment_clear(&vc);
    vorbis_info_clear(&vi);
    initialized = 0;
  }
  free(pending);
  pending = NULL;
  pending_len = pending_cap = 0;
  ended = 0;
}

JNIEXPORT jint JNICALL Java_com_torvonix_OggWrapper_initialize(
    JNIEnv *env, jclass cls, jint rate, jint channels, jbyteArray out, jint max) {
  ogg_packet hdr, hdr_comm, hdr_code;
  ogg_page og;
  (void)cls;
  release();
  if (rate <= 0 || channels <= 0) return -1;
  vorbis_info_init(&vi);
  if (vorbis_encode_init_vbr(&vi, channels, rate, 0.4f) != 0) {
    vorbis_info_clear(&vi);
    return -1;
  }
  vorbis_comment_init(&vc);
  vorbis_analysis_init(&vd, &vi);
  vorbis_block_init(&vd, &vb);
  ogg_stream_init(&os, rand());
  initialized = 1;
  channel_count = channels;

  vorbis_analysis_headerout(&vd, &vc, &hdr, &hdr_comm, &hdr_code);
  ogg_stream_packetin(&os, &hdr);
  ogg_stream_packetin(&os, &hdr_comm);
  ogg_stream_packetin(&os, &hdr_code);
  /* Flush so that audio data starts on a fresh page. */
  while (ogg_stream_flush(&os, &og) != 0) {
    if (append_page(&og) < 0) return -3;
  }
  if (!out || pending_len > max || pending_len > (*env)->GetArrayLength(env, out)) {
    release(); /* headers do not fit: leave no half-open session */
    return -2;
  }
  return drain(env, out, max);
}

JNIEXPORT jint JNICALL Java_com_torvonix_OggWrapper_encode(
    JNIEnv *env, jclass cls, jbyteArray in, jint size, jbyteArray out, jint max) {
  ogg_packet op;
  ogg_page og;
  (void)cls;
  if (!initialized) return -1;
  if (ended) return drain(env, out, max);
  if (size < 0 || (size > 0 && (!in || size > (*env)->GetArrayLength(env, in)))) return -2;

  int frame_bytes = 2 * channel_count;
  int frames = size / frame_bytes;
  if (frames > 0) {
    jbyte *pcm = (*env)->GetByteArrayElements(env, in, NULL);
    if (!pcm) return -3;
    const unsigned char *b = (const unsigned char *)pcm;
    float **buf = vorbis_analysis_buffer(&vd, frames);
    for (int i = 0; i < frames; i++) {
      for (int c = 0; c < channel_count; c++) {
        const unsigned char *s = b + i * frame_bytes + 2 * c;
        buf[c][i] = (short)(s[0] | (s[1] << 8)) / 32768.0f;
      }
    }
    (*env)->ReleaseByteArrayElements(env, in, pcm, JNI_ABORT);
    vorbis_analysis_wrote(&vd, frames);
  } else if (size == 0) {
    vorbis_analysis_wrote(&vd, 0); /* end of stream */
    ended = 1;
  } else {
    return drain(env, out, max); /* less than one frame: nothing to feed */
  }

  while (vorbis_analysis_blockout(&vd, &vb) == 1) {
    vorbis_analysis(&vb, NULL);
    vorbis_bitrate_addblock(&vb);
    while (vorbis_bitrate_flushpacket(&vd, &op)) {
      ogg_stream_packetin(&os, &op);
    }
  }
  while (ended ? ogg_stream_flush(&os, &og) : ogg_stream_pageout(&os, &og)) {
    if (append_page(&og) < 0) return -3;
  }
  return drain(env, out, max);
}

JNIEXPORT jint JNICALL Java_com_torvonix_OggWrapper_close(JNIEnv *env, jclass cls) {
  (void)env;
  (void)cls;
  release();
  return 0;
}
