// The stand-in server's vault, package and exercise video library calls, and a Vimeo-like player
// config (what the vimeoextractor stand-in reads) for the seeded Vimeo videos.
package kahunas.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

/** The coach whose vault this user sees: their own, or their coach's. */
private fun StandInServer.Call.vaultOwner(): String? =
    if (user?.get("user_type")?.asString?.contains("coach") == true) user["uuid"].asString else user?.get("coach_uuid")?.asString

private fun StandInServer.Call.requireCoach() {
    if (user?.get("user_type")?.asString?.contains("coach") != true) throw StandInServer.Failure("Only a coach can change the vault")
}

private fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

/** A JSON-array text field as the app sends it ("[\"x\"]"); its first entry. */
private fun StandInServer.Call.first(name: String): String =
    param(name)?.let { runCatching { JsonParser.parseString(it).asJsonArray.firstOrNull()?.asString }.getOrNull() } ?: ""

fun StandInServer.vaultRoutes() {
    route("GET /vault") { call -> viewVault(call) }
    route("POST /vault/create") { call -> createVaultItem(call) }
    route("POST /vault/folder/create") { call ->
        call.requireCoach()
        val folder = accessOf(call).apply {
            addProperty("vault_uuid", UUID.randomUUID().toString())
            addProperty("vault_name", call.required("folder_name"))
            addProperty("type", "folder")
            addProperty("folder_uuid", "")
            addProperty("coach_uuid", call.vaultOwner())
        }
        vaults().insert(0, folder)
        reply(folder, "Folder created")
    }
    route("POST /vault/delete") { call ->
        call.requireCoach()
        val item = vaultEntry(call.required("vault_uuid"), call) ?: throw StandInServer.Failure("Vault item not found")
        vaults().remove(item)
        reply(null, "Deleted")
    }
    route("POST /vault/folder/delete") { call ->
        call.requireCoach()
        val folder = vaultEntry(call.required("folder_uuid"), call)?.takeIf { it.str("type") == "folder" }
            ?: throw StandInServer.Failure("Folder not found")
        val uuid = folder.str("vault_uuid")
        vaults().removeAll { it == folder || it.asJsonObject.str("folder_uuid") == uuid }
        reply(null, "Deleted")
    }
    route("POST /vault/assign") { call ->
        call.requireCoach()
        val folder = vaultEntry(call.required("folder_uuid"), call)?.takeIf { it.str("type") == "folder" }
            ?: throw StandInServer.Failure("Folder not found")
        val item = vaultEntry(call.required("vault_uuid"), call) ?: throw StandInServer.Failure("Vault item not found")
        item.addProperty("folder_uuid", folder.str("vault_uuid"))
        reply(null, "Moved")
    }
    route("POST /vault/assign/main") { call ->
        call.requireCoach()
        val item = vaultEntry(call.required("vault_uuid"), call) ?: throw StandInServer.Failure("Vault item not found")
        item.addProperty("folder_uuid", "")
        reply(null, "Moved")
    }
    route("GET /packages") { reply(collection("packages")) }
    route("GET /videolib") { call ->
        val search = call.param("search") ?: ""
        page(collection("video_library").filter { it.asJsonObject.str("name").contains(search, true) }, call.page())
    }
    route("GET /vimeo/config", auth = false) { call ->
        val video = collection("vimeo_videos").map { it.asJsonObject }.firstOrNull { it.str("id") == call.param("id") }
            ?: throw StandInServer.Failure("Video not found")
        val progressive = JsonArray()
        video.getAsJsonObject("streams").entrySet().forEach { (quality, url) ->
            progressive.add(JsonObject().apply { addProperty("quality", quality); add("url", url) })
        }
        JsonObject().apply { add("request", JsonObject().apply { add("files", JsonObject().apply { add("progressive", progressive) }) }) }
    }
}

private fun StandInServer.vaults(): JsonArray = collection("vaults")

private fun StandInServer.vaultEntry(uuid: String, call: StandInServer.Call): JsonObject? =
    vaults().map { it.asJsonObject }.firstOrNull { it.str("vault_uuid") == uuid && it.str("coach_uuid") == call.vaultOwner() }

private fun JsonArray.insert(index: Int, element: JsonElement) {
    val rest = toList()
    while (size() > 0) remove(0)
    rest.take(index).forEach { add(it) }
    add(element)
    rest.drop(index).forEach { add(it) }
}

private fun JsonArray.removeAll(predicate: (JsonElement) -> Boolean) {
    toList().filter(predicate).forEach { remove(it) }
}

/** The access fields of a new entry: its package and either immediate access or an interval. */
private fun accessOf(call: StandInServer.Call): JsonObject = JsonObject().apply {
    addProperty("package", call.first("package"))
    if (call.first("give_access") == "immediately") addProperty("available_in", "")
    else {
        val number = call.first("number").takeIf { it.isNotEmpty() } ?: throw StandInServer.Failure("number is required")
        addProperty("available_in", "$number ${call.first("interval")}")
    }
}

/** "" for immediate access, else "3 days". */
private fun JsonObject.availableIn(): String = str("available_in")

/**
 * One page (of ten, from page 0) of a folder's entries, newest first, as the user sees them:
 * a client sees when each becomes available, a coach which package gives it. A folder not yet
 * available to a client is refused as "not available".
 */
private fun StandInServer.viewVault(call: StandInServer.Call): JsonObject {
    val folderUuid = call.param("folder_uuid") ?: ""
    val isCoach = call.user?.get("user_type")?.asString?.contains("coach") == true
    if (folderUuid.isNotEmpty()) {
        val folder = vaultEntry(folderUuid, call)?.takeIf { it.str("type") == "folder" } ?: throw StandInServer.Failure("Folder not found")
        if (!isCoach && folder.availableIn().isNotEmpty()) throw StandInServer.Failure("This folder is not available yet")
    }
    val entries = vaults().map { it.asJsonObject }.filter { it.str("coach_uuid") == call.vaultOwner() && it.str("folder_uuid") == folderUuid }
    val page = call.params["page"]?.toIntOrNull() ?: 0
    val slice = entries.drop(page * 10).take(10)
    if (slice.isEmpty()) throw StandInServer.Failure("No vault items found")
    val packages = collection("packages").map { it.asJsonObject }
    val shown = JsonArray()
    slice.forEach { entry ->
        shown.add(JsonObject().apply {
            listOf("vault_uuid", "vault_name", "type", "article").forEach { key -> entry.get(key)?.let { add(key, it) } }
            entry.get("file")?.asString?.let { addProperty("file", if (it.startsWith("/")) url + it else it) }
            addProperty("is_available", entry.availableIn().isEmpty())
            addProperty("available_in_days", entry.availableIn())
            if (isCoach) add("packageInfo", JsonArray().apply {
                add(JsonObject().apply {
                    val pkg = entry.str("package")
                    addProperty("package_title", packages.firstOrNull { it.str("uuid") == pkg }?.str("title") ?: "All")
                    addProperty("available_in", entry.availableIn())
                })
            })
        })
    }
    return reply(JsonObject().apply { add("vaults", shown); addProperty("total", entries.size) })
}

private fun StandInServer.createVaultItem(call: StandInServer.Call): JsonObject {
    call.requireCoach()
    val name = call.required("vault_name")
    val folderUuid = call.param("folder_uuid") ?: ""
    if (folderUuid.isNotEmpty() && vaultEntry(folderUuid, call)?.str("type") != "folder") throw StandInServer.Failure("Folder not found")
    val item = (if (folderUuid.isEmpty()) accessOf(call) else JsonObject().apply { addProperty("package", ""); addProperty("available_in", "") })
    when (call.required("content_type")) {
        "file" -> {
            val upload = call.files["coach_file"]?.firstOrNull() ?: throw StandInServer.Failure("File is required")
            val extension = upload.filename.substringAfterLast(".").lowercase()
            item.addProperty("type", when (extension) {
                "mp4", "mov", "m4v", "m3u8" -> "video"
                "mp3", "m4a", "wav", "aac" -> "audio"
                else -> "document"
            })
            item.addProperty("file", keep(upload))
        }
        "article" -> {
            item.addProperty("type", "article")
            item.addProperty("article", call.required("coach_article"))
        }
        "video_url" -> {
            item.addProperty("type", "video")
            item.addProperty("file", call.required("video_url"))
        }
        else -> throw StandInServer.Failure("Unknown content type")
    }
    item.addProperty("vault_uuid", UUID.randomUUID().toString())
    item.addProperty("vault_name", name)
    item.addProperty("folder_uuid", folderUuid)
    item.addProperty("coach_uuid", call.vaultOwner())
    vaults().insert(0, item)
    return reply(item, "Created successfully")
}
