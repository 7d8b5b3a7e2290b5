/*
 * Stand-in for the accounts client's native library "native-clientportal-lib": an empty library,
 * so that CryptoUtil's System.loadLibrary succeeds. It holds no key: getkey stays unimplemented.
 */
