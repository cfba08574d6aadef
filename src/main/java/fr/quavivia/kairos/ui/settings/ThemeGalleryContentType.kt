package fr.quavivia.kairos.ui.settings

// Maps a grid index to the content type of the item at that index.
class ThemeGalleryContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Index must be below items.size, else the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
