/*
 * Stand-in for the native video engine `utility` (libutility.so) that
 * com.yixia.videoeditor.adapter.UtilityAdapter loads: the capture encoder, the store of local
 * videos and the uploader. A plain replacement written from the Java callers, not the engine:
 * a recording is the raw preview frames appended to <video dir>/<guid>.mp4, an import is a copy
 * of the file, the local videos live in memory, and the uploader, on a worker thread, sends a
 * video's file as the body of one HTTP POST to <UTILITY_UPLOAD_URL>video/file.json (default
 * http://127.0.0.1:8765/), in parts, and keeps the scid the server answers. Statuses (act, status,
 * msg, msg2) go to a queue that StatusDispatch hands out. All state is guarded by one mutex.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define JNIFN(name) Java_com_yixia_videoeditor_adapter_UtilityAdapter_##name

/* pause between two parts of an upload */
#define UPLOAD_STEP_US 250000
/* an upload's body goes in this many parts */
#define UPLOAD_PARTS 10

/* upload statuses (STATUS_UPLOADSTATUS_*) */
#define UP_NONE 0
#define UP_WAIT 2
#define UP_FINISH 3
#define UP_PAUSE 4

typedef struct status {
	int act, status;
	char *msg, *msg2;
	struct status *next;
} status_t;

/* an upload under way: the open request and how far its body went */
typedef struct upload {
	int sock;
	FILE *in;
	long long size, sent;
} upload_t;

typedef struct video {
	char guid[40];
	char scid[40];
	char *file, *title, *share, *url;
	int type;		/* 0 recorded, 1 imported */
	int length;		/* seconds */
	int status;		/* UP_* */
	int progress;	/* percent uploaded */
	long long created;	/* ms since 1970 */
	upload_t *up;	/* the request being sent, held over a pause; NULL when none */
	struct video *next;
} video_t;

/* a growable string */
typedef struct {
	char *s;
	size_t len, cap;
} buf_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t status_cond = PTHREAD_COND_INITIALIZER;
static pthread_cond_t work_cond = PTHREAD_COND_INITIALIZER;

static status_t *status_head, *status_tail;
static unsigned long status_seq, signaled_seq;
static int aborted;

static int init_param[5];
static char *ext_info, *device_name, *vendor;
static char *paths[8];		/* EXTTYPE_FILEPATH by EXTVALUE_FILEPATH_* */
static int network_status, sdcard_status, upload_setting;

static video_t *videos;		/* newest first */
static video_t *recording;	/* the open recording, not yet a local video */
static FILE *recording_file;
static unsigned id_seq;

static pthread_t uploader;
static int uploader_running;

static void buf_add(buf_t *b, const char *s, size_t n)
{
	if (b->len + n + 1 > b->cap) {
		size_t cap = b->cap ? b->cap : 256;
		while (cap < b->len + n + 1)
			cap *= 2;
		b->s = realloc(b->s, cap);
		b->cap = cap;
	}
	memcpy(b->s + b->len, s, n);
	b->len += n;
	b->s[b->len] = 0;
}

static void buf_fmt(buf_t *b, const char *fmt, ...)
{
	char tmp[128];
	va_list ap;
	int n;

	va_start(ap, fmt);
	n = vsnprintf(tmp, sizeof tmp, fmt, ap);
	va_end(ap);
	buf_add(b, tmp, n < (int)sizeof tmp ? (size_t)n : sizeof tmp - 1);
}

/* s as a quoted JSON string */
static void buf_json(buf_t *b, const char *s)
{
	buf_add(b, "\"", 1);
	for (; s && *s; s++) {
		unsigned char c = (unsigned char)*s;
		if (c == '"' || c == '\\') {
			char e[2] = { '\\', (char)c };
			buf_add(b, e, 2);
		} else if (c < 0x20) {
			buf_fmt(b, "\\u%04x", c);
		} else {
			buf_add(b, s, 1);
		}
	}
	buf_add(b, "\"", 1);
}

static void set_str(char **p, const char *v)
{
	free(*p);
	*p = strdup(v ? v : "");
}

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_REALTIME, &ts);
	return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void make_id(char *out, size_t n)
{
	struct timespec ts;
	clock_gettime(CLOCK_REALTIME, &ts);
	snprintf(out, n, "%08lx%05lx%04x%04x", (unsigned long)ts.tv_sec,
			(unsigned long)(ts.tv_nsec / 10000), (unsigned)getpid() & 0xffff, ++id_seq & 0xffff);
}

/* Java string to a C string the caller frees; null gives "" */
static char *jstr(JNIEnv *env, jstring s)
{
	const char *c;
	char *r;

	if (s == NULL)
		return strdup("");
	c = (*env)->GetStringUTFChars(env, s, NULL);
	r = strdup(c ? c : "");
	if (c)
		(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/* queues a status and wakes StatusDispatch(2); lock held */
static void push_status(int act, int st, const char *msg, const char *msg2)
{
	status_t *s = calloc(1, sizeof *s);
	s->act = act;
	s->status = st;
	s->msg = strdup(msg ? msg : "");
	s->msg2 = strdup(msg2 ? msg2 : "");
	if (status_tail)
		status_tail->next = s;
	else
		status_head = s;
	status_tail = s;
	status_seq++;
	pthread_cond_broadcast(&status_cond);
}

/* a status whose msg2 is a number */
static void push_status_int(int act, int st, const char *msg, long long value)
{
	char v[32];
	snprintf(v, sizeof v, "%lld", value);
	push_status(act, st, msg, v);
}

static video_t *find_video(const char *guid)
{
	video_t *v;
	for (v = videos; v; v = v->next)
		if (strcmp(v->guid, guid) == 0)
			return v;
	return NULL;
}

/* <video dir>/<guid>.mp4, in a string the caller frees */
static char *video_path(const char *guid)
{
	const char *dir = paths[1] ? paths[1] : "";
	size_t n = strlen(dir) + strlen(guid) + 8;
	char *p = malloc(n);
	snprintf(p, n, "%s%s%s.mp4", dir, (*dir && dir[strlen(dir) - 1] != '/') ? "/" : "", guid);
	return p;
}

static video_t *new_video(int type)
{
	video_t *v = calloc(1, sizeof *v);
	make_id(v->guid, sizeof v->guid);
	v->file = video_path(v->guid);
	v->title = strdup("");
	v->share = strdup("");
	v->url = strdup("");
	v->type = type;
	v->created = now_ms();
	return v;
}

static void free_upload(upload_t *u)
{
	if (u == NULL)
		return;
	if (u->sock >= 0)
		close(u->sock);
	if (u->in)
		fclose(u->in);
	free(u);
}

static void free_video(video_t *v)
{
	free_upload(v->up);
	free(v->file);
	free(v->title);
	free(v->share);
	free(v->url);
	free(v);
}

/* removes a local video and its file; lock held */
static void delete_video(const char *guid)
{
	video_t **p;
	for (p = &videos; *p; p = &(*p)->next) {
		if (strcmp((*p)->guid, guid) == 0) {
			video_t *v = *p;
			*p = v->next;
			unlink(v->file);
			free_video(v);
			return;
		}
	}
}

static long long file_size(FILE *f)
{
	fflush(f);
	fseek(f, 0, SEEK_END);
	return ftell(f);
}

/* the oldest local video waiting for upload; lock held */
static video_t *next_upload(void)
{
	video_t *v, *found = NULL;
	for (v = videos; v; v = v->next)
		if (v->status == UP_WAIT)
			found = v;
	return found;
}

static int send_all(int sock, const char *p, size_t n)
{
	while (n > 0) {
		ssize_t r = send(sock, p, n, MSG_NOSIGNAL);
		if (r <= 0)
			return 0;
		p += r;
		n -= (size_t)r;
	}
	return 1;
}

/*
 * connects to <UTILITY_UPLOAD_URL>video/file.json and sends the head of a POST whose body is
 * file; NULL when the file can't be read or the server can't be reached
 */
static upload_t *open_upload(const char *file)
{
	const char *url = getenv("UTILITY_UPLOAD_URL"), *path;
	char host[256], port[16] = "80", head[1024], *colon;
	struct addrinfo hints = { 0 }, *found, *a;
	struct timeval timeout = { 30, 0 };
	upload_t *u;
	size_t n;
	int sock = -1;
	FILE *in = fopen(file, "rb");

	if (in == NULL)
		return NULL;
	if (url == NULL || *url == 0)
		url = "http://127.0.0.1:8765/";
	if (strncmp(url, "http://", 7) == 0)
		url += 7;
	path = url + strcspn(url, "/");
	n = (size_t)(path - url);
	snprintf(host, sizeof host, "%.*s", (int)n, url);
	colon = strchr(host, ':');
	if (colon) {
		snprintf(port, sizeof port, "%s", colon + 1);
		*colon = 0;
	}
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &found) == 0) {
		for (a = found; a && sock < 0; a = a->ai_next) {
			sock = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
			if (sock >= 0 && connect(sock, a->ai_addr, a->ai_addrlen) != 0) {
				close(sock);
				sock = -1;
			}
		}
		freeaddrinfo(found);
	}
	if (sock < 0) {
		fclose(in);
		return NULL;
	}
	setsockopt(sock, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
	u = calloc(1, sizeof *u);
	u->sock = sock;
	u->in = in;
	u->size = file_size(in);
	fseek(in, 0, SEEK_SET);
	n = (size_t)snprintf(head, sizeof head, "POST %s%svideo/file.json HTTP/1.1\r\nHost: %s:%s\r\n"
			"Content-Type: video/mp4\r\nContent-Length: %lld\r\nConnection: close\r\n\r\n",
			path, (*path && path[strlen(path) - 1] == '/') ? "" : "/", host, port, u->size);
	if (n >= sizeof head || !send_all(sock, head, n)) {
		free_upload(u);
		return NULL;
	}
	return u;
}

/* reads the server's answer to a sent clip and takes its scid; 0 when it refused */
static int read_answer(int sock, char *scid, size_t size)
{
	char answer[4096], *s, *e;
	size_t len = 0;
	ssize_t r;

	while (len < sizeof answer - 1 && (r = recv(sock, answer + len, sizeof answer - 1 - len, 0)) > 0)
		len += (size_t)r;
	answer[len] = 0;
	if (strncmp(answer, "HTTP/1.", 7) != 0 || strncmp(answer + 8, " 200", 4) != 0
			|| strstr(answer, "\"status\":200") == NULL || (s = strstr(answer, "\"scid\":\"")) == NULL)
		return 0;
	s += 8;
	e = strchr(s, '"');
	if (e == NULL || e == s || (size_t)(e - s) >= size)
		return 0;
	memcpy(scid, s, (size_t)(e - s));
	scid[e - s] = 0;
	return 1;
}

/*
 * sends the next part of the body, and the server's answer once all of it went:
 * 0 parts remain, 1 done with the scid, -1 failed
 */
static int upload_part(upload_t *u, char *scid, size_t size)
{
	char chunk[65536];
	long long left = (u->size + UPLOAD_PARTS - 1) / UPLOAD_PARTS;

	while (left > 0 && u->sent < u->size) {
		size_t got = fread(chunk, 1, left < (long long)sizeof chunk ? (size_t)left : sizeof chunk, u->in);
		if (got == 0 || !send_all(u->sock, chunk, got))
			return -1;
		u->sent += (long long)got;
		left -= (long long)got;
	}
	if (u->sent < u->size)
		return 0;
	return read_answer(u->sock, scid, size) ? 1 : -1;
}

static void *upload_worker(void *arg)
{
	char guid[40], scid[40];
	char *file;
	upload_t *up;
	video_t *v;
	int r;

	(void)arg;
	pthread_mutex_lock(&lock);
	while (uploader_running) {
		v = next_upload();
		if (v == NULL) {
			pthread_cond_wait(&work_cond, &lock);
			continue;
		}
		strcpy(guid, v->guid);
		if (v->up) {
			/* the pause between two parts; the upload may be paused or dropped meanwhile */
			pthread_mutex_unlock(&lock);
			usleep(UPLOAD_STEP_US);
			pthread_mutex_lock(&lock);
			v = find_video(guid);
			if (v == NULL || v->status != UP_WAIT || !uploader_running)
				continue;
		}
		/* the worker holds the request while it sends a part; between parts the video holds it */
		up = v->up;
		v->up = NULL;
		file = up ? NULL : strdup(v->file);
		pthread_mutex_unlock(&lock);
		if (up == NULL)
			up = open_upload(file);
		r = up ? upload_part(up, scid, sizeof scid) : -1;
		free(file);
		pthread_mutex_lock(&lock);
		v = find_video(guid);
		if (v == NULL) {
			free_upload(up);
			continue;
		}
		if (r == 0) {
			v->up = up;
			v->progress = (int)(up->sent * 100 / up->size);
			push_status_int(5, 1, guid, v->progress);
		} else if (r == 1) {
			free_upload(up);
			v->progress = 100;
			v->status = UP_FINISH;
			snprintf(v->scid, sizeof v->scid, "%s", scid);
			push_status_int(5, 1, guid, 100);
			push_status_int(5, 2, guid, UP_FINISH);
		} else {
			/* no server, or it refused: the upload stops as paused and starts over when continued */
			free_upload(up);
			v->progress = 0;
			push_status_int(5, 1, guid, 0);
			if (v->status == UP_WAIT) {
				v->status = UP_PAUSE;
				push_status_int(5, 2, guid, UP_PAUSE);
			}
		}
		/* no hint text: the row shows the percentage, or drops a finished upload */
		push_status(5, 0, guid, "");
	}
	pthread_mutex_unlock(&lock);
	return NULL;
}

/* starts an upload or continues a paused one; lock held */
static void start_upload(video_t *v)
{
	if (v->status == UP_FINISH || v->status == UP_WAIT)
		return;
	v->status = UP_WAIT;
	push_status_int(5, 2, v->guid, UP_WAIT);
	pthread_cond_broadcast(&work_cond);
}

/* opens a recording: mode is the engine mode the camera asked for; lock held */
static const char *start_recording(int mode)
{
	video_t *v = new_video(0);
	FILE *f = fopen(v->file, "wb");
	char start[32];

	if (f == NULL) {
		free_video(v);
		return "";
	}
	if (recording_file) {
		fclose(recording_file);
		unlink(recording->file);
		free_video(recording);
	}
	recording = v;
	recording_file = f;
	snprintf(start, sizeof start, "%lld", v->created);
	push_status(2, 6, v->guid, "");
	push_status(2, 1, start, "");
	push_status(7, mode, v->guid, "");
	return v->guid;
}

/* closes the open recording and keeps it as a local video; lock held */
static void stop_recording(int mode)
{
	video_t *v = recording;
	char size[32];

	if (v == NULL)
		return;
	snprintf(size, sizeof size, "%lld", file_size(recording_file));
	fclose(recording_file);
	recording_file = NULL;
	recording = NULL;
	v->next = videos;
	videos = v;
	push_status(2, 3, size, "");
	/* 0x23 and 0x27 are reported as 35 and 39, the same values */
	push_status(7, mode, v->guid, "");
}

/* drops the open recording with its file; lock held */
static void cancel_recording(void)
{
	if (recording == NULL)
		return;
	fclose(recording_file);
	unlink(recording->file);
	free_video(recording);
	recording = NULL;
	recording_file = NULL;
}

/* JobOperation(guid, 8, key); lock held */
static void request_data(buf_t *out, const char *guid, const char *key)
{
	video_t *v = find_video(guid);

	if (v == NULL && recording && strcmp(recording->guid, guid) == 0)
		v = recording;
	if (v == NULL)
		return;
	if (strcmp(key, "filename") == 0)
		buf_add(out, v->file, strlen(v->file));
	else if (strcmp(key, "title") == 0)
		buf_add(out, v->title, strlen(v->title));
	else if (strcmp(key, "uploadtoken") == 0)
		buf_add(out, v->scid, strlen(v->scid));
	else if (strcmp(key, "length") == 0)
		buf_fmt(out, "%d", v->length);
	/* "localimg": the stand-in takes no snapshots, so it stays "" */
}

static int copy_file(const char *from, const char *to)
{
	char chunk[65536];
	size_t n;
	FILE *in = fopen(from, "rb"), *out;
	int ok = 1;

	if (in == NULL)
		return 0;
	out = fopen(to, "wb");
	if (out == NULL) {
		fclose(in);
		return 0;
	}
	while ((n = fread(chunk, 1, sizeof chunk, in)) > 0)
		if (fwrite(chunk, 1, n, out) != n)
			ok = 0;
	if (ferror(in))
		ok = 0;
	fclose(in);
	if (fclose(out) != 0)
		ok = 0;
	if (!ok)
		unlink(to);
	return ok;
}

static jstring new_jstr(JNIEnv *env, const char *s)
{
	return (*env)->NewStringUTF(env, s ? s : "");
}

JNIEXPORT void JNICALL JNIFN(Init)(JNIEnv *env, jobject obj, jint initparam, jint samplingrate,
		jint samplebit, jint stereo, jint videoformat)
{
	(void)env;
	(void)obj;
	pthread_mutex_lock(&lock);
	init_param[0] = initparam;
	init_param[1] = samplingrate;
	init_param[2] = samplebit;
	init_param[3] = stereo;
	init_param[4] = videoformat;
	aborted = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL JNIFN(Uninit)(JNIEnv *env, jobject obj)
{
	(void)env;
	(void)obj;
	pthread_mutex_lock(&lock);
	aborted = 1;
	pthread_cond_broadcast(&status_cond);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL JNIFN(SetExtData)(JNIEnv *env, jobject obj, jint type, jstring value,
		jint data)
{
	char *v = jstr(env, value);

	(void)obj;
	pthread_mutex_lock(&lock);
	switch (type) {
	case 1:
		set_str(&ext_info, v);
		break;
	case 3:
		if (data >= 0 && data < 8)
			set_str(&paths[data], v);
		break;
	case 4:
		set_str(&device_name, v);
		break;
	case 5:
		network_status = data;
		break;
	case 6:
		sdcard_status = data;
		break;
	case 7:
		upload_setting = data;
		break;
	case 8:
		set_str(&vendor, v);
		break;
	}
	pthread_mutex_unlock(&lock);
	free(v);
}

JNIEXPORT void JNICALL JNIFN(StartJob)(JNIEnv *env, jobject obj, jint jobid)
{
	(void)env;
	(void)obj;
	if (jobid != 2)
		return;
	pthread_mutex_lock(&lock);
	if (!uploader_running) {
		uploader_running = 1;
		pthread_create(&uploader, NULL, upload_worker, NULL);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL JNIFN(StopJob)(JNIEnv *env, jobject obj, jint jobid)
{
	int running;

	(void)env;
	(void)obj;
	if (jobid != 2)
		return;
	pthread_mutex_lock(&lock);
	running = uploader_running;
	uploader_running = 0;
	pthread_cond_broadcast(&work_cond);
	pthread_mutex_unlock(&lock);
	if (running)
		pthread_join(uploader, NULL);
}

JNIEXPORT void JNICALL JNIFN(RenderPreview)(JNIEnv *env, jobject obj, jbyteArray raw,
		jlong createtime)
{
	jsize n;
	jbyte *frame;

	(void)obj;
	(void)createtime;
	if (raw == NULL)
		return;
	n = (*env)->GetArrayLength(env, raw);
	frame = (*env)->GetByteArrayElements(env, raw, NULL);
	pthread_mutex_lock(&lock);
	if (recording_file)
		fwrite(frame, 1, (size_t)n, recording_file);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, raw, frame, JNI_ABORT);
}

JNIEXPORT jstring JNICALL JNIFN(JobOperation)(JNIEnv *env, jobject obj, jstring jguid,
		jint mode, jstring values)
{
	char *guid = jstr(env, jguid), *ext = jstr(env, values);
	buf_t out = { 0 };
	video_t *v;
	jstring r;

	(void)obj;
	buf_add(&out, "", 0);
	pthread_mutex_lock(&lock);
	v = find_video(guid);
	switch (mode) {
	case 0x20:	/* hardware record, live, video sign */
	case 0x21:
	case 0x24:
	case 0x25:	/* software record, live */
	case 0x26: {
		const char *g = start_recording(mode);
		buf_add(&out, g, strlen(g));
		break;
	}
	case 0x23:	/* hardware stop, software stop */
	case 0x27:
		stop_recording(mode);
		break;
	case 1:
		if (v)
			start_upload(v);
		break;
	case 2:
		if (v && v->status == UP_WAIT) {
			v->status = UP_PAUSE;
			push_status_int(5, 2, guid, UP_PAUSE);
		}
		break;
	case 12:
		if (recording && (guid[0] == 0 || strcmp(recording->guid, guid) == 0))
			cancel_recording();
		/* fall through */
	case 4:
		delete_video(guid);
		break;
	case 8:
		request_data(&out, guid, ext);
		break;
	case 9:
		if (v)
			set_str(&v->title, ext);
		break;
	case 10:
		if (v)
			set_str(&v->share, ext);
		break;
	case 13:
		if (v && strncmp(ext, "length|", 7) == 0)
			v->length = atoi(ext + 7);
		break;
	case 5:
		if (v)
			set_str(&v->url, ext);
		break;
	}
	pthread_mutex_unlock(&lock);
	r = new_jstr(env, out.s);
	free(out.s);
	free(guid);
	free(ext);
	return r;
}

JNIEXPORT jstring JNICALL JNIFN(StatusDispatch)(JNIEnv *env, jobject obj, jint type)
{
	buf_t out = { 0 };
	jstring r;

	(void)obj;
	buf_add(&out, "", 0);
	pthread_mutex_lock(&lock);
	switch (type) {
	case 0:
		if (status_head) {
			status_t *s;
			buf_fmt(&out, "{\"msg\":[");
			while ((s = status_head) != NULL) {
				status_head = s->next;
				buf_fmt(&out, "{\"act\":%d,\"status\":%d,\"msg\":", s->act, s->status);
				buf_json(&out, s->msg);
				buf_fmt(&out, ",\"msg2\":");
				buf_json(&out, s->msg2);
				buf_fmt(&out, "}%s", status_head ? "," : "");
				free(s->msg);
				free(s->msg2);
				free(s);
			}
			status_tail = NULL;
			buf_fmt(&out, "]}");
		}
		break;
	case 2:
		/* blocks until a status came after the last signal, or Uninit */
		while (!aborted && status_seq == signaled_seq)
			pthread_cond_wait(&status_cond, &lock);
		if (aborted) {
			buf_fmt(&out, "aborted");
		} else {
			signaled_seq = status_seq;
			buf_fmt(&out, "signaled");
		}
		break;
	case 5: {
		const char *codec = getenv("UTILITY_CODEC");
		buf_fmt(&out, "%s", codec && strcmp(codec, "hardware") == 0 ? "hardware" : "software");
		break;
	}
	}
	pthread_mutex_unlock(&lock);
	r = new_jstr(env, out.s);
	free(out.s);
	return r;
}

JNIEXPORT jstring JNICALL JNIFN(ImportFile)(JNIEnv *env, jobject obj, jstring localfilename)
{
	char *from = jstr(env, localfilename);
	video_t *v;
	jstring r = NULL;

	(void)obj;
	pthread_mutex_lock(&lock);
	v = new_video(1);
	pthread_mutex_unlock(&lock);
	/* the copy runs outside the lock: the video is not listed until it is done */
	if (copy_file(from, v->file)) {
		pthread_mutex_lock(&lock);
		v->next = videos;
		videos = v;
		pthread_mutex_unlock(&lock);
		r = new_jstr(env, v->guid);
	} else {
		free_video(v);
	}
	free(from);
	return r;
}

JNIEXPORT jstring JNICALL JNIFN(GetLocalMediaList)(JNIEnv *env, jobject obj, jint start,
		jint span)
{
	buf_t out = { 0 };
	video_t *v;
	int i = 0, n = 0;
	jstring r;

	(void)obj;
	buf_fmt(&out, "{\"status\":200,\"result\":[");
	pthread_mutex_lock(&lock);
	for (v = videos; v && n < span; v = v->next, i++) {
		long long size = 0;
		FILE *f;

		if (i < start)
			continue;
		f = fopen(v->file, "rb");
		if (f) {
			size = file_size(f);
			fclose(f);
		}
		buf_fmt(&out, "%s{\"guid\":", n ? "," : "");
		buf_json(&out, v->guid);
		buf_fmt(&out, ",\"t\":");
		buf_json(&out, v->title);
		buf_fmt(&out, ",\"length\":%d,\"createTime\":%lld,\"pic\":\"\",\"status\":%d,\"type\":%d,\"fn\":",
				v->length, v->created, v->status, v->type);
		buf_json(&out, v->file);
		buf_fmt(&out, ",\"fileSize\":\"%lld\",\"publicType\":", size);
		buf_json(&out, v->share);
		buf_fmt(&out, ",\"upprocess\":%d,\"hintText\":\"\",\"scid\":", v->progress);
		buf_json(&out, v->scid);
		buf_fmt(&out, "}");
		n++;
	}
	pthread_mutex_unlock(&lock);
	buf_fmt(&out, "]}");
	r = new_jstr(env, out.s);
	free(out.s);
	return r;
}
