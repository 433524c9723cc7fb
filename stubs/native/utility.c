/* Stand-in for the native video engine `utility` (see README); filled in by its own issue. */
#include <jni.h>
