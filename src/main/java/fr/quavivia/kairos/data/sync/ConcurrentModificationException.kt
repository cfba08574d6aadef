package fr.quavivia.kairos.data.sync

import java.io.IOException

/** Le fichier distant a été modifié entre-temps. */
class ConcurrentModificationException : IOException("Remote file modified concurrently")
