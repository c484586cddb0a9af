package unnamed

/** The record kept by the privacy data store: a plain string of bytes. */
class ByteStringStoreOuterClass private constructor() {
    class ByteStringStore(val data: ByteArray = ByteArray(0))
}
