/*
 * Converts one set of old Kairos NAS settings into a `Migrated` result for the `nas-sync` module,
 * together with a report of readable notes in French. `run` rebuilds the address from the
 * `useHttps` flag, joins the folder paths and copies the account, pinned certificate, automation
 * level and quiet hours into `Settings`. It then checks each secret and field in turn, adding one
 * note each. Whenever the user must still type something, a local `blocked` flag is raised, and it
 * becomes `needsInput`.
 */
package fr.quavivia.kairos.data.sync.nas

import ch.quavivia.nassync.NasLog
import ch.quavivia.nassync.address.NasAddress
import ch.quavivia.nassync.settings.Migrated
import ch.quavivia.nassync.settings.Settings
import java.io.UnsupportedEncodingException

/**
 * Migration des réglages NAS de Kairos vers les réglages du module `nas-sync`.
 *
 * Le mot de passe chiffré est reporté tel quel, le certificat épinglé aussi. Le rapport
 * liste ce qui a été repris et ce qui reste à saisir.
 */
object KairosMigration {
  /** Anciens réglages NAS de Kairos à migrer. */
  data class Old(
    val address: String,
    val useHttps: Boolean,
    val username: String,
    val encryptedPassword: String,
    val folder: String,
    val pinnedCertSha256: String,
    val autoBackup: Boolean,
    val deviceName: String,
    val safTreeUri: String,
    val encryptedPassphrase: String,
    val windowStart: Int,
    val windowEnd: Int,
  )

  @Throws(UnsupportedEncodingException::class)
  fun run(old: Old): Migrated? {
    if (old.address.isBlank()) return null // rien à migrer
    val notes = ArrayList<String>()
    var blocked = false

    val scheme = if (old.useHttps) "https://" else "http://"
    // Le schéma de l'ancienne adresse est remplacé par celui du réglage `useHttps`.
    val parsed = NasAddress.parse(scheme + old.address.trim().substringAfter("://"), defaultHttps = old.useHttps)
    /**
     * On a parse failure the NAS is switched off and no password is carried over, so the user must
     * enter it again.
     */
    if (parsed == null) {
      notes.add("adresse du NAS illisible : gardée dans l'ancien réglage")
      return Migrated(
        settings = Settings(useNas = false),
        deviceName = old.deviceName.trim(),
        sealedPass = "",
        sealedServicePass = emptyMap(),
        report = notes,
        needsInput = true,
      )
    }
    val (nas, sousDossier) = parsed
    /**
     * Empty pieces are dropped before joining, so a subfolder "/backup/" and a folder " Kairos/ "
     * give "backup/Kairos", and two empty pieces give "".
     */
    val cible = listOf(sousDossier.trim('/'), old.folder.trim().trim('/'))
      .filter { it.isNotEmpty() }
      .joinToString("/")

    val auto = if (old.autoBackup) 2 else 0
    /**
     * Quiet hours are minutes of the day clamped to 0..1439, so 1500 becomes 1439. The old end
     * goes to `quietFrom` and the old start to `quietTo`.
     */
    val settings = Settings(
      useNas = true,
      a1 = nas,
      folder = cible,
      user = old.username.trim(),
      legacyFp = old.pinnedCertSha256.trim(),
      level = auto,
      quietFrom = old.windowEnd.coerceIn(0, 24 * 60 - 1),
      quietTo = old.windowStart.coerceIn(0, 24 * 60 - 1),
      backupAuto = old.autoBackup,
    )

    notes.add("adresse : " + (if (nas.https) "HTTPS" else "HTTP") +
      ", port ${nas.effectivePort}" +
      (if (nas.ipMode) " (adresse IP " else " (") + NasLog.mask(nas.cleanHost()) + ")")
    if (nas.needsHttps) {
      notes.add("adresse en HTTP vers l'extérieur : refusée tant qu'elle n'est pas en HTTPS")
    }
    notes.add("$cible/ (inchangé, majuscules comprises)")
    if (settings.user.isEmpty()) {
      blocked = true
      notes.add("compte du NAS vide : à saisir")
    }
    notes.add(
      if (old.pinnedCertSha256.isNotBlank()) "certificat accepté gardé jusqu'à la première connexion"
      else "pas de certificat accepté à reprendre"
    )
    notes.add(
      "synchro automatique : cran " + auto +
        if (old.autoBackup) " (Sauvegarde automatique allumée)" else " (Sauvegarde automatique coupée)"
    )
    notes.add("heures calmes des notifications du module : celles de Kairos")

    val password = when {
      old.encryptedPassword.isEmpty() -> {
        blocked = true; notes.add("mot de passe du NAS absent : à saisir"); ""
      }
      // Only strings made of Base64 characters, with at most two trailing '=' signs, are kept.
      // "abc=" passes, while "abc def" or "a==b" force the password to be typed again.
      Regex("^[A-Za-z0-9+/]+={0,2}$").matches(old.encryptedPassword) -> {
        notes.add("mot de passe du NAS repris chiffré (même clé du Keystore)")
        old.encryptedPassword
      }
      else -> {
        blocked = true; notes.add("mot de passe du NAS dans un format inconnu : à ressaisir"); ""
      }
    }

    if (old.safTreeUri.isNotBlank()) {
      blocked = true
      notes.add("dossier choisi sur le téléphone (SAF) : pas repris par le module, la migration attend")
    }
    if (old.encryptedPassphrase.isNotEmpty()) {
      notes.add("phrase secrète du fichier partagé : gardée par Kairos (le module ne chiffre pas, décision 8)")
    }

    notes.add("copies datées : règles du module (une par jour au plus), anciennes copies gardées")
    val device = old.deviceName.trim()
    notes.add(if (device.isNotEmpty()) "nom de l'appareil repris tel quel" else "nom de l'appareil vide : à choisir")
    if (device.isEmpty()) blocked = true
    /**
     * `needsInput` is true if the account, password or device name is missing, or if a SAF folder
     * was set.
     */
    return Migrated(
      settings = settings,
      deviceName = device,
      sealedPass = password,
      sealedServicePass = emptyMap(),
      report = notes,
      needsInput = blocked,
    )
  }
}
