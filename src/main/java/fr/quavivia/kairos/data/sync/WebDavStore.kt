package fr.quavivia.kairos.data.sync

/** Remote store backed by a WebDAV folder. */
class WebDavStore(val client: WebDavClient) : RemoteStore {

    override val name = "NAS"

    /**
     * Run this before the backup calls, which all address files inside the backups folder.
     */
    override suspend fun prepare() {
        client.ensureFolder("backups")
    }

    /**
     * The sync file sits at the folder root, outside backups.
     */
    override suspend fun readSync(): DavFile? = client.get("kairos-sync.json")

    override suspend fun writeSync(bytes: ByteArray, etag: String?) {
        // Without a known ETag the file is only created, never overwritten
        client.put(bytes, "kairos-sync.json", ifMatch = etag, ifNoneMatch = etag == null)
    }

    override suspend fun writeBackup(fileName: String, bytes: ByteArray) {
        client.put(bytes, "backups", fileName)
    }

    // Only Kairos backups, sorted by name.
    override suspend fun listBackups(): List<String> =
        client.list("backups").filter { it.startsWith("kairos-backup-") }.sorted()

    /**
     * Null when get returns no file.
     */
    override suspend fun readBackup(fileName: String): ByteArray? =
        client.get("backups", fileName)?.bytes

    override suspend fun deleteBackup(fileName: String) {
        client.delete("backups", fileName)
    }
}
