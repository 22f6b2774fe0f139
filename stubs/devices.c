/* Stand-in for a phone's framebuffer and key devices, which this machine lacks: a library set
 * with LD_PRELOAD in the test JVM. Opening /dev/graphics/fb0 opens $STUB_DEVICES/fb0, a plain
 * file of pixels whose geometry FBIOGET_VSCREENINFO answers from $STUB_DEVICES/fb0.info
 * ("xres yres bits_per_pixel red.offset red.length green.offset green.length blue.offset
 * blue.length"). Opening /dev/input/eventN opens the FIFO $STUB_DEVICES/eventN, made when
 * missing, into which a test writes struct input_event records to press keys. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <fcntl.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <linux/fb.h>

static int fbFd = -1;

/* the stand-in file for a device path, or NULL for any other path */
static const char *standIn(const char *path, char *buf, size_t size)
{
	const char *dir = getenv("STUB_DEVICES");
	if (dir == NULL || path == NULL)
		return NULL;
	if (strcmp(path, "/dev/graphics/fb0") == 0) {
		snprintf(buf, size, "%s/fb0", dir);
		return buf;
	}
	if (strncmp(path, "/dev/input/event", 16) == 0) {
		snprintf(buf, size, "%s/%s", dir, path + 11);
		mkfifo(buf, 0666);
		return buf;
	}
	return NULL;
}

static int openAt(int dirfd, const char *path, int flags, mode_t mode)
{
	static int (*realOpenat)(int, const char *, int, ...);
	char buf[4096];
	const char *file = standIn(path, buf, sizeof(buf));
	if (realOpenat == NULL)
		realOpenat = dlsym(RTLD_NEXT, "openat");
	int fd = realOpenat(dirfd, file ? file : path, flags, mode);
	if (file != NULL && strcmp(path, "/dev/graphics/fb0") == 0)
		fbFd = fd;
	return fd;
}

#define MODE_ARG(flags) mode_t mode = 0; \
	if (__OPEN_NEEDS_MODE(flags)) { va_list ap; va_start(ap, flags); mode = va_arg(ap, int); va_end(ap); }

int open(const char *path, int flags, ...) { MODE_ARG(flags) return openAt(AT_FDCWD, path, flags, mode); }
int open64(const char *path, int flags, ...) { MODE_ARG(flags) return openAt(AT_FDCWD, path, flags, mode); }
int openat(int dirfd, const char *path, int flags, ...) { MODE_ARG(flags) return openAt(dirfd, path, flags, mode); }
int __open_2(const char *path, int flags) { return openAt(AT_FDCWD, path, flags, 0); }

int ioctl(int fd, unsigned long request, ...)
{
	static int (*realIoctl)(int, unsigned long, ...);
	va_list ap;
	va_start(ap, request);
	void *arg = va_arg(ap, void *);
	va_end(ap);
	if (fd == fbFd && request == FBIOGET_VSCREENINFO) {
		struct fb_var_screeninfo *info = arg;
		char name[4096];
		snprintf(name, sizeof(name), "%s/fb0.info", getenv("STUB_DEVICES"));
		FILE *f = fopen(name, "r");
		memset(info, 0, sizeof(*info));
		int read = f ? fscanf(f, "%u %u %u %u %u %u %u %u %u", &info->xres, &info->yres,
				&info->bits_per_pixel, &info->red.offset, &info->red.length, &info->green.offset,
				&info->green.length, &info->blue.offset, &info->blue.length) : 0;
		if (f)
			fclose(f);
		info->xres_virtual = info->xres;
		info->yres_virtual = info->yres;
		return read == 9 ? 0 : -1;
	}
	if (realIoctl == NULL)
		realIoctl = dlsym(RTLD_NEXT, "ioctl");
	return realIoctl(fd, request, arg);
}
