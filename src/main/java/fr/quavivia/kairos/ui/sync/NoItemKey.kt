package fr.quavivia.kairos.ui.sync

// Maps every list item to no value.
internal object NoItemKey : (Any) -> Any? {
    /**
     * The nullable result fits ItemContentTypeAt, but not ItemKeyAt, whose key must be non-null.
     */
    override fun invoke(it: Any) = null
}
