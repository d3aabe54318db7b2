/* Stand-in for the libiconv.so that CameraActivity loads in its static block: zbar's Android build
 * needs it, but a JVM on glibc has iconv built in, so the build compiles this empty library for the
 * tests' java.library.path. */
