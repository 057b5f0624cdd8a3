/*
 * Stand-in for libifcel, the boards' native USB library, which cannot be had here. It plays the
 * attached boards from files instead of USB:
 *
 *   IFCEL_DEVICES names the boards file, read afresh on every call, one board a line:
 *       <Family> <LocationID> <VID> <PID> <Serial> <Description...>
 *   (numbers decimal or 0x hex; Family is Saturn, Neso, Skoll, Styx or MimasA7). Editing the file
 *   plugs boards in and out.
 *   <Serial>.flash beside it is the board's SPI flash; bytes past its end read as erased (0xFF).
 *   <Serial>.log beside it gets a line for each thing done to the board.
 *
 * It holds only the native methods that the Java code calls. Erase, program, verify and FPGA
 * configuration report their progress through the configurator's own ProgressCallback(int, int):
 * 1 erase, 2 program, 3 verify, 6 configure FPGA.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_BOARDS 64
#define MAX_HANDLES 16
#define SECTOR_SIZE 0x10000

typedef struct {
    char family[16];
    int location, vid, pid;
    char serial[64];
    char description[128];
} Board;

/* A board opened by InitConfigurator; its handle is its index plus one. */
typedef struct {
    int open;
    char family[16];
    char serial[64];
    int fpga_configured;
} Handle;

static Handle handles[MAX_HANDLES];

static int number(const char *text)
{
    if (text[0] == '0' && (text[1] == 'x' || text[1] == 'X'))
        return (int) strtol(text + 2, NULL, 16);
    return (int) strtol(text, NULL, 10);
}

/* Reads the family's boards from the boards file; none when the variable or the file is missing. */
static int read_boards(const char *family, Board *boards)
{
    const char *path = getenv("IFCEL_DEVICES");
    FILE *file = path ? fopen(path, "r") : NULL;
    char line[512], location[32], vid[32], pid[32];
    int count = 0, used;

    if (!file)
        return 0;
    while (count < MAX_BOARDS && fgets(line, sizeof line, file)) {
        Board *board = &boards[count];
        used = 0;
        if (sscanf(line, "%15s %31s %31s %31s %63s %n", board->family, location, vid, pid,
                   board->serial, &used) < 5 || strcmp(board->family, family) != 0)
            continue;
        board->location = number(location);
        board->vid = number(vid);
        board->pid = number(pid);
        snprintf(board->description, sizeof board->description, "%s", line + used);
        board->description[strcspn(board->description, "\r\n")] = 0;
        count++;
    }
    fclose(file);
    return count;
}

/* The path of the board's file with this ending, beside the boards file. */
static void board_file(const Handle *handle, const char *ending, char *path, size_t size)
{
    const char *list = getenv("IFCEL_DEVICES");
    const char *slash = list ? strrchr(list, '/') : NULL;
    int folder = slash ? (int) (slash - list + 1) : 0;

    snprintf(path, size, "%.*s%s%s", folder, list ? list : "", handle->serial, ending);
}

static void log_event(const Handle *handle, const char *format, ...)
{
    char path[1024];
    FILE *file;
    va_list arguments;

    board_file(handle, ".log", path, sizeof path);
    file = fopen(path, "a");
    if (!file)
        return;
    va_start(arguments, format);
    vfprintf(file, format, arguments);
    va_end(arguments);
    fputc('\n', file);
    fclose(file);
}

static Handle *handle_of(jlong handle)
{
    if (handle < 1 || handle > MAX_HANDLES || !handles[handle - 1].open)
        return NULL;
    return &handles[handle - 1];
}

static void progress(JNIEnv *env, jobject configurator, int action, int percent)
{
    jmethodID callback;

    if ((*env)->ExceptionCheck(env))
        return;
    callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, configurator), "ProgressCallback", "(II)V");
    if (callback)
        (*env)->CallVoidMethod(env, configurator, callback, action, percent);
}

/* The flash contents, at least need bytes long; the caller frees them. */
static unsigned char *load_flash(const Handle *handle, long need, long *size)
{
    char path[1024];
    FILE *file;
    long length = 0;
    unsigned char *flash;

    board_file(handle, ".flash", path, sizeof path);
    file = fopen(path, "rb");
    if (file) {
        fseek(file, 0, SEEK_END);
        length = ftell(file);
        rewind(file);
    }
    *size = length > need ? length : need;
    flash = malloc(*size + 1);
    memset(flash, 0xFF, *size);
    if (file) {
        if (fread(flash, 1, length, file) != (size_t) length)
            memset(flash, 0xFF, *size);
        fclose(file);
    }
    return flash;
}

static int save_flash(const Handle *handle, const unsigned char *flash, long size)
{
    char path[1024];
    FILE *file;
    int saved;

    board_file(handle, ".flash", path, sizeof path);
    file = fopen(path, "wb");
    if (!file)
        return 0;
    saved = fwrite(flash, 1, size, file) == (size_t) size;
    return fclose(file) == 0 && saved;
}

static jobjectArray attached_devices(JNIEnv *env, const char *family)
{
    Board boards[MAX_BOARDS];
    int count = read_boards(family, boards);
    jclass cls = (*env)->FindClass(env, "devices/devicedb/DeviceInfo");
    jmethodID constructor = (*env)->GetMethodID(env, cls, "<init>", "(IIILjava/lang/String;Ljava/lang/String;)V");
    jobjectArray devices = (*env)->NewObjectArray(env, count, cls, NULL);

    for (int i = 0; i < count; i++) {
        jobject info = (*env)->NewObject(env, cls, constructor, boards[i].location, boards[i].vid,
                                         boards[i].pid, (*env)->NewStringUTF(env, boards[i].serial),
                                         (*env)->NewStringUTF(env, boards[i].description));
        (*env)->SetObjectArrayElement(env, devices, i, info);
    }
    return devices;
}

/* Opens the board whose serial the DeviceInfo holds; IFCEException when it is not attached. */
static jlong open_board(JNIEnv *env, const char *family, jobject info)
{
    Board boards[MAX_BOARDS];
    int count = read_boards(family, boards);
    jclass cls = (*env)->GetObjectClass(env, info);
    jmethodID getSerial = (*env)->GetMethodID(env, cls, "getSerialNumber", "()Ljava/lang/String;");
    jstring serialString = (*env)->CallObjectMethod(env, info, getSerial);
    const char *serial = serialString ? (*env)->GetStringUTFChars(env, serialString, NULL) : "";
    char message[160];
    jlong handle = 0;

    for (int i = 0; i < count && !handle; i++) {
        if (strcmp(boards[i].serial, serial) != 0)
            continue;
        for (int h = 0; h < MAX_HANDLES && !handle; h++) {
            if (handles[h].open)
                continue;
            handles[h].open = 1;
            handles[h].fpga_configured = 0;
            snprintf(handles[h].family, sizeof handles[h].family, "%s", family);
            snprintf(handles[h].serial, sizeof handles[h].serial, "%s", serial);
            handle = h + 1;
        }
    }
    if (!handle) {
        snprintf(message, sizeof message, "%s board %s cannot be opened: it is not attached", family, serial);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "exception/IFCEException"), message);
    }
    if (serialString)
        (*env)->ReleaseStringUTFChars(env, serialString, serial);
    return handle;
}

static jint close_board(jlong handle, jboolean pulseProgB)
{
    Handle *board = handle_of(handle);

    if (!board)
        return -1;
    if (pulseProgB)
        log_event(board, "PROG_B pulsed");
    board->open = 0;
    return 0;
}

static void assert_prog_b(jlong handle, jboolean asserted)
{
    Handle *board = handle_of(handle);

    if (board)
        log_event(board, "PROG_B %s", asserted ? "asserted" : "released");
}

/* Sets every sector that the first length bytes touch to 0xFF. */
static jint sector_erase(JNIEnv *env, jobject configurator, jlong handle, jint length)
{
    Handle *board = handle_of(handle);
    long size, end = ((long) length + SECTOR_SIZE - 1) / SECTOR_SIZE * SECTOR_SIZE;
    unsigned char *flash;
    int saved;

    if (!board)
        return 0;
    flash = load_flash(board, 0, &size);
    if (end > size)
        end = size;
    progress(env, configurator, 1, 0);
    for (int quarter = 1; quarter <= 4; quarter++) {
        memset(flash + end * (quarter - 1) / 4, 0xFF, end * quarter / 4 - end * (quarter - 1) / 4);
        progress(env, configurator, 1, quarter * 25);
    }
    saved = save_flash(board, flash, size);
    free(flash);
    log_event(board, "erased %d bytes: %s", length, saved ? "done" : "failed");
    return saved;
}

/* Writes the bytes from offset 0 as flash does: each new byte is ANDed with the old one. */
static jint program_flash(JNIEnv *env, jobject configurator, jlong handle, jbyteArray data, jint length)
{
    Handle *board = handle_of(handle);
    long size;
    unsigned char *flash;
    jbyte *bytes;
    int saved;

    if (!board)
        return 0;
    flash = load_flash(board, length, &size);
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    progress(env, configurator, 2, 0);
    for (int quarter = 1; quarter <= 4; quarter++) {
        for (long i = (long) length * (quarter - 1) / 4; i < (long) length * quarter / 4; i++)
            flash[i] &= (unsigned char) bytes[i];
        progress(env, configurator, 2, quarter * 25);
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    saved = save_flash(board, flash, size);
    free(flash);
    log_event(board, "programmed %d bytes: %s", length, saved ? "done" : "failed");
    return saved;
}

/* 1 when the flash holds the bytes from offset 0, 0 when it does not. */
static jint verify_flash(JNIEnv *env, jobject configurator, jlong handle, jbyteArray data, jint length)
{
    Handle *board = handle_of(handle);
    long size, mismatches = 0;
    unsigned char *flash;
    jbyte *bytes;

    if (!board)
        return 0;
    flash = load_flash(board, length, &size);
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    progress(env, configurator, 3, 0);
    for (int quarter = 1; quarter <= 4; quarter++) {
        for (long i = (long) length * (quarter - 1) / 4; i < (long) length * quarter / 4; i++)
            mismatches += flash[i] != (unsigned char) bytes[i];
        progress(env, configurator, 3, quarter * 25);
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    free(flash);
    log_event(board, "verified %d bytes: %s", length, mismatches ? "mismatch" : "match");
    return mismatches == 0;
}

#define FAMILY(PACKAGE, F) \
JNIEXPORT jobjectArray JNICALL Java_devices_##PACKAGE##_##F##_##F##GetAttachedDevices(JNIEnv *env, jclass cls) \
{ return attached_devices(env, #F); } \
JNIEXPORT void JNICALL Java_devices_##PACKAGE##_configuration_##F##Configurator_##F##AssertProgB(JNIEnv *env, jobject self, jlong handle, jboolean asserted) \
{ assert_prog_b(handle, asserted); } \
JNIEXPORT jint JNICALL Java_devices_##PACKAGE##_configuration_##F##Configurator_##F##SectorErase(JNIEnv *env, jobject self, jlong handle, jint length) \
{ return sector_erase(env, self, handle, length); } \
JNIEXPORT jint JNICALL Java_devices_##PACKAGE##_configuration_##F##Configurator_##F##ProgramFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length) \
{ return program_flash(env, self, handle, data, length); } \
JNIEXPORT jint JNICALL Java_devices_##PACKAGE##_configuration_##F##Configurator_##F##VerifyFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length) \
{ return verify_flash(env, self, handle, data, length); }

#define FLASH_FAMILY(PACKAGE, F) \
FAMILY(PACKAGE, F) \
JNIEXPORT jlong JNICALL Java_devices_##PACKAGE##_configuration_##F##Configurator_##F##InitConfigurator(JNIEnv *env, jobject self, jobject info) \
{ return open_board(env, #F, info); } \
JNIEXPORT jint JNICALL Java_devices_##PACKAGE##_configuration_##F##Configurator_##F##DeInitConfigurator(JNIEnv *env, jobject self, jlong handle) \
{ return close_board(handle, JNI_FALSE); }

FLASH_FAMILY(saturn, Saturn)
FLASH_FAMILY(neso, Neso)
FLASH_FAMILY(skoll, Skoll)
FLASH_FAMILY(styx, Styx)
FAMILY(mimasa7, MimasA7)

JNIEXPORT jlong JNICALL Java_devices_mimasa7_configuration_MimasA7Configurator_MimasA7InitConfigurator(JNIEnv *env, jobject self, jobject info, jboolean keepB)
{
    return open_board(env, "MimasA7", info);
}

JNIEXPORT jint JNICALL Java_devices_mimasa7_configuration_MimasA7Configurator_MimasA7DeInitConfigurator(JNIEnv *env, jobject self, jlong handle, jboolean pulseProgB)
{
    return close_board(handle, pulseProgB);
}

/* Configures the FPGA: 0 when the data holds the sync word AA 99 55 66, -1 when it does not. */
JNIEXPORT jint JNICALL Java_devices_mimasa7_configuration_MimasA7Configurator_MimasA7ProgFPGA(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    static const unsigned char sync[] = {0xAA, 0x99, 0x55, 0x66};
    Handle *board = handle_of(handle);
    jbyte *bytes;
    int found = 0;

    if (!board)
        return -1;
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    progress(env, self, 6, 0);
    for (long i = 0; i + 4 <= length && !found; i++)
        found = memcmp(bytes + i, sync, 4) == 0;
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    progress(env, self, 6, 100);
    board->fpga_configured = found;
    log_event(board, "FPGA configured with %d bytes: %s", length, found ? "done" : "failed, no sync word");
    return found ? 0 : -1;
}

/* 1 when the open MimasA7 board's FPGA has been configured since it was opened, so that its flash answers. */
JNIEXPORT jint JNICALL Java_devices_mimasa7_configuration_MimasA7Configurator_MimasA7GetFlashJEDEC(JNIEnv *env, jobject self)
{
    for (int h = 0; h < MAX_HANDLES; h++) {
        if (handles[h].open && strcmp(handles[h].family, "MimasA7") == 0 && handles[h].fpga_configured)
            return 1;
    }
    return -1;
}
