/*
 * Stand-in for the maker's native library "VelreViaAndroid" (libVelreViaAndroid.so), which
 * com.velrevia.getuid.HiUID loads. It holds only the two functions HiUID.isExistCreat calls,
 * working on the UID-list file whose name the app passes.
 *
 * Valid UID-list data, as this stand-in defines it: 12 bytes
 *   bytes 0-3   magic "UIDL"
 *   bytes 4-7   the value given to HiFirstWriteData, int32 little-endian
 *   bytes 8-11  checksum: sum of bytes 0-7, uint32 little-endian
 * Only these 12 bytes are checked.
 *
 * Built by pom.xml with the machine's gcc into target/native/libVelreViaAndroid.so.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define UID_MAGIC "UIDL"
#define UID_HEAD_LEN 12

static unsigned int sum_bytes(const unsigned char *b, int n)
{
	unsigned int sum = 0;
	int i;
	for (i = 0; i < n; i++)
		sum += b[i];
	return sum;
}

static void put_le32(unsigned char *b, unsigned int v)
{
	b[0] = v & 0xff;
	b[1] = (v >> 8) & 0xff;
	b[2] = (v >> 16) & 0xff;
	b[3] = (v >> 24) & 0xff;
}

static unsigned int get_le32(const unsigned char *b)
{
	return b[0] | (b[1] << 8) | (b[2] << 16) | ((unsigned int) b[3] << 24);
}

/* 0: the file holds valid UID-list data; -1: the file cannot be opened; -2: not valid data. */
JNIEXPORT jint JNICALL
Java_com_velrevia_getuid_HiUID_HiCheckFileData(JNIEnv *env, jclass cls, jstring filename)
{
	unsigned char head[UID_HEAD_LEN];
	const char *path;
	FILE *f;
	size_t n;

	if (filename == NULL)
		return -1;
	path = (*env)->GetStringUTFChars(env, filename, NULL);
	if (path == NULL)
		return -1;
	f = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, filename, path);
	if (f == NULL)
		return -1;
	n = fread(head, 1, UID_HEAD_LEN, f);
	fclose(f);

	if (n != UID_HEAD_LEN || memcmp(head, UID_MAGIC, 4) != 0
			|| get_le32(head + 8) != sum_bytes(head, 8))
		return -2;
	return 0;
}

/* Writes the first data (magic, var, checksum) as the file's whole content. 0: written; -1: failed. */
JNIEXPORT jint JNICALL
Java_com_velrevia_getuid_HiUID_HiFirstWriteData(JNIEnv *env, jclass cls, jstring filename, jint var)
{
	unsigned char head[UID_HEAD_LEN];
	const char *path;
	FILE *f;
	int ok;

	if (filename == NULL)
		return -1;
	memcpy(head, UID_MAGIC, 4);
	put_le32(head + 4, (unsigned int) var);
	put_le32(head + 8, sum_bytes(head, 8));

	path = (*env)->GetStringUTFChars(env, filename, NULL);
	if (path == NULL)
		return -1;
	f = fopen(path, "wb");
	(*env)->ReleaseStringUTFChars(env, filename, path);
	if (f == NULL)
		return -1;
	ok = fwrite(head, 1, UID_HEAD_LEN, f) == UID_HEAD_LEN;
	if (fclose(f) != 0)
		ok = 0;
	return ok ? 0 : -1;
}
