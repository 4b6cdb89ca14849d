/*
 * Reads the bundled library metadata JSON from raw resources and turns it into a Libs result. The
 * invoke function reads the text and parses the top-level licenses object into License entries
 * keyed by their JSON key. It then maps each libraries entry through parseLibrary, which resolves
 * license keys against that map. A missing resource is an error, while malformed JSON yields an
 * empty but valid result. Libraries come back sorted by name, ignoring case.
 */
package com.belvito.rcpricecheck.data.local

import android.content.Context
import com.mikepenz.aboutlibraries.Libs
import com.mikepenz.aboutlibraries.entity.Developer
import com.mikepenz.aboutlibraries.entity.Library
import com.mikepenz.aboutlibraries.entity.Organization
import com.mikepenz.aboutlibraries.entity.Scm
import com.belvito.rcpricecheck.R
import org.json.JSONObject

object LoadAboutLibraries {

    suspend operator fun invoke(context: Context): Libs? {
        // Any failure to open or read the resource is printed and becomes null, which the next
        // check turns into an IllegalStateException.
        val json = try {
            context.resources.openRawResource(R.raw.aboutlibraries).bufferedReader().use {
                it.readText()
            }
        } catch (t: Throwable) {
            println("Could not retrieve libraries")
            null
        }
        if (json == null) {
            throw IllegalStateException(
                "Please provide the required library data via the available APIs.\nDepending on the platform this can be done for example via `Libs.Builder().withJson()`.\nFor Android there exists an `Libs.Builder().withContext(context).build()`, automatically loading the `aboutlibraries.json` file from the `raw` resources folder.\nWhen using compose or other parent modules, please check their corresponding APIs."
            )
        }
        // Malformed data yields an empty result instead of failing
        val (libraries, licenseList) = try {
            val root = JSONObject(json)
            val licensesObj = root.getJSONObject("licenses")
            val licenseList = mutableListOf<com.mikepenz.aboutlibraries.entity.License>()
            val keys: Iterator<String> = licensesObj.keys()
            while (keys.hasNext()) {
                // The JSON key becomes the license's hash, and library entries refer to licenses
                // by that hash.
                val key = keys.next()
                val lic = licensesObj.getJSONObject(key)
                licenseList.add(
                    com.mikepenz.aboutlibraries.entity.License(
                        name        = lic.getString("name"),
                        url         = lic.optStringOrNull("url"),
                        year        = lic.optStringOrNull("year"),
                        spdxId      = lic.optStringOrNull("spdxId"),
                        licenseContent = lic.optStringOrNull("content"),
                        hash        = key
                    )
                )
            }
            val licenses = licenseList.associateBy { it.hash }
            val libsArray = root.getJSONArray("libraries")
            // One bad library entry, such as one with no uniqueId, fails the whole try and empties
            // both lists, not just that entry.
            val libraries: List<Library> = (0 until libsArray.length()).map {
                parseLibrary(libsArray.getJSONObject(it), licenses)
            }
            libraries to licenseList
        } catch (t: Throwable) {
            emptyList<Library>() to emptyList<com.mikepenz.aboutlibraries.entity.License>()
        }
        // With ignoreCase, "androidx" sorts before "Kotlin", although a plain comparison would put
        // the uppercase 'K' first.
        return Libs(
            libraries.sortedWith { a, b -> a.name.compareTo(b.name, ignoreCase = true) },
            licenseList.toSet()
        )
    }
}

/** The string under [name], or null when the key is absent or JSON null. */
internal fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else optString(name)

/**
 * One entry of the "libraries" array; its "licenses" hold keys of [licenses], and unknown keys are
 * skipped. The name falls back to the uniqueId.
 */
internal fun parseLibrary(json: JSONObject, licenses: Map<String, com.mikepenz.aboutlibraries.entity.License>): Library {
    // getString throws when uniqueId is absent, which sends the caller into its empty-result
    // fallback.
    val uniqueId = json.getString("uniqueId")
    val licenseKeys = json.optJSONArray("licenses")
    val developers = json.optJSONArray("developers")
    return Library(
        uniqueId = uniqueId,
        artifactVersion = json.optStringOrNull("artifactVersion"),
        name = json.optStringOrNull("name") ?: uniqueId,
        description = json.optStringOrNull("description"),
        website = json.optStringOrNull("website"),
        developers = (0 until (developers?.length() ?: 0)).map {
            // The null assertion holds because a null array gives a range length of 0, so this
            // lambda never runs.
            val dev = developers!!.getJSONObject(it)
            Developer(dev.optStringOrNull("name"), dev.optStringOrNull("organisationUrl"))
        },
        organization = json.optJSONObject("organization")?.let { Organization(it.getString("name"), it.optStringOrNull("url")) },
        scm = json.optJSONObject("scm")?.let { Scm(it.optStringOrNull("connection"), it.optStringOrNull("developerConnection"), it.optStringOrNull("url")) },
        licenses = (0 until (licenseKeys?.length() ?: 0)).mapNotNull { licenses[licenseKeys!!.getString(it)] }.toSet(),
    )
}
