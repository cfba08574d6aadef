package fr.quavivia.kairos.data.sync

/** The file's format version can't be read by this app. */
class UnsupportedBundleException(val format: Int) : Exception("Unsupported Kairos file format $format")
