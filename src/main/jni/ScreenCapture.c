/* Native part of CaptureScreenService: volume keys from /dev/input/event0..6 and the screen
 * from /dev/graphics/fb0, saved as a 24-bit BMP. */
#include <jni.h>
#include <fcntl.h>
#include <poll.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>
#include <sys/ioctl.h>
#include <linux/fb.h>
#include <linux/input.h>

#define MAX_DEVICES 7

static int devices[MAX_DEVICES];
static int deviceCount = 0;

JNIEXPORT void JNICALL
Java_com_zenvaro_ericsson_screencapture_service_CaptureScreenService_getDevEvent(JNIEnv *env, jobject thiz)
{
	char path[32];
	int i;
	while (deviceCount > 0)
		close(devices[--deviceCount]);
	for (i = 0; i < MAX_DEVICES; i++) {
		snprintf(path, sizeof(path), "/dev/input/event%d", i);
		int fd = open(path, O_RDWR);
		if (fd >= 0)
			devices[deviceCount++] = fd;
	}
}

/* waits for a key press on any device; returns its code, or -1 */
JNIEXPORT jint JNICALL
Java_com_zenvaro_ericsson_screencapture_service_CaptureScreenService_getEvent(JNIEnv *env, jobject thiz)
{
	struct pollfd fds[MAX_DEVICES];
	struct input_event event;
	int i, count = deviceCount;
	if (count == 0)
		return -1;
	for (i = 0; i < count; i++) {
		fds[i].fd = devices[i];
		fds[i].events = POLLIN;
	}
	for (;;) {
		if (poll(fds, count, -1) < 0)
			return -1;
		for (i = 0; i < count; i++) {
			if (!(fds[i].revents & POLLIN))
				continue;
			if (read(fds[i].fd, &event, sizeof(event)) != sizeof(event))
				return -1;
			if (event.type == EV_KEY && event.value == 1)
				return event.code;
		}
	}
}

/* a colour channel of one pixel, scaled to 8 bits */
static uint8_t channel(uint32_t pixel, const struct fb_bitfield *field)
{
	uint32_t max = (1u << field->length) - 1;
	return (uint8_t)(((pixel >> field->offset) & max) * 255 / max);
}

static void put32(uint8_t *p, uint32_t v)
{
	p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static int writeAll(int fd, const uint8_t *data, size_t size)
{
	while (size > 0) {
		ssize_t n = write(fd, data, size);
		if (n <= 0)
			return 0;
		data += n;
		size -= n;
	}
	return 1;
}

JNIEXPORT jboolean JNICALL
Java_com_zenvaro_ericsson_screencapture_service_CaptureScreenService_captureScreen(JNIEnv *env, jobject thiz, jstring image)
{
	struct fb_var_screeninfo info;
	uint8_t header[54] = { 'B', 'M' };
	uint8_t *frame = NULL, *bmp = NULL;
	jboolean success = JNI_FALSE;
	int fb = open("/dev/graphics/fb0", O_RDONLY);
	if (fb < 0)
		return JNI_FALSE;
	if (ioctl(fb, FBIOGET_VSCREENINFO, &info) < 0 || info.bits_per_pixel % 8 != 0)
		goto done;

	size_t bytes = info.bits_per_pixel / 8, width = info.xres, height = info.yres;
	size_t line = info.xres_virtual * bytes, frameSize = line * height;
	size_t bmpLine = (width * 3 + 3) & ~(size_t)3, bmpSize = bmpLine * height;
	frame = malloc(frameSize);
	bmp = calloc(1, bmpSize);
	if (frame == NULL || bmp == NULL || lseek(fb, (off_t)info.yoffset * line, SEEK_SET) < 0)
		goto done;
	for (size_t got = 0; got < frameSize;) {
		ssize_t n = read(fb, frame + got, frameSize - got);
		if (n <= 0)
			goto done;
		got += n;
	}

	/* BMP rows run bottom-up, pixels as blue, green, red */
	for (size_t y = 0; y < height; y++) {
		const uint8_t *src = frame + y * line;
		uint8_t *dst = bmp + (height - 1 - y) * bmpLine;
		for (size_t x = 0; x < width; x++, src += bytes, dst += 3) {
			uint32_t pixel = 0;
			for (size_t b = 0; b < bytes; b++)
				pixel |= (uint32_t)src[b] << (8 * b);
			dst[0] = channel(pixel, &info.blue);
			dst[1] = channel(pixel, &info.green);
			dst[2] = channel(pixel, &info.red);
		}
	}
	put32(header + 2, 54 + bmpSize);
	put32(header + 10, 54);
	put32(header + 14, 40);
	put32(header + 18, width);
	put32(header + 22, height);
	header[26] = 1;
	header[28] = 24;
	put32(header + 34, bmpSize);

	const char *path = (*env)->GetStringUTFChars(env, image, NULL);
	int out = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0666);
	(*env)->ReleaseStringUTFChars(env, image, path);
	if (out >= 0) {
		success = writeAll(out, header, sizeof(header)) && writeAll(out, bmp, bmpSize);
		if (close(out) < 0)
			success = JNI_FALSE;
	}
done:
	free(frame);
	free(bmp);
	close(fb);
	return success;
}
