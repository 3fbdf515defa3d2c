// Stand-in for the two servers the app talks to, which can't be had here: the app's own
// server (accounts, tokens, download list) and the conversion server. The conversion itself
// (a renderer/CAD system) is not rebuilt: it writes plain placeholder results.
package standin.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

// handle_type -> extension of the converted file ("" = image, format from option)
private val EXT = mapOf(
    "pdf2word" to "docx", "pdf2ppt" to "pptx", "pdf2cad" to "dwg", "cad2pdf" to "pdf",
    "cad2dwf" to "dwf", "cadversion" to "dwg", "cad2img" to ""
)

private val API = setOf(
    "openTime", "login", "channel", "userDetail", "userEdit", "logout",
    "download", "downloadList", "downloadDel"
)

private val ISO = Charsets.ISO_8859_1
private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

private fun JsonObject.str(k: String): String? = get(k)?.takeIf { !it.isJsonNull }?.asString

private fun obj(s: String?): JsonObject =
    try { JsonParser.parseString(s ?: "").asJsonObject } catch (e: Exception) { JsonObject() }

class StandInServer(
    private val openTime: Int = 2,
    private val dir: File = Files.createTempDirectory("standin").toFile()
) {
    private class Dl(val id: Int, val key: String, val title: String, val url: String)
    private class Account(val id: Int, val mobile: String) {
        var name = "用户$id"
        var memberTime: Long? = null
        var loginNum = 0
        var nextDl = 1
        val downloads = mutableListOf<Dl>()
    }
    private class Job(val type: String, val fileName: String, val option: JsonObject, val size: Int) {
        var polls = 0
        var oss: String? = null
    }

    // Channel table: code -> (status, statusNum); an unknown code gets an empty list
    val channels = mutableMapOf("official" to (1 to 3), "store" to (-1 to 0))
    private val lock = Any()
    private val accounts = mutableListOf<Account>()
    private val tokens = HashMap<String, Account>()
    private val jobs = HashMap<String, Job>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var port = 0

    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(port: Int = 0): StandInServer {
        dir.mkdirs()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        executor = Executors.newCachedThreadPool().also { s.executor = it }
        s.start()
        server = s
        this.port = s.address.port
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    fun setMembership(mobile: String, memberTime: Long?) {
        synchronized(lock) { account(mobile).memberTime = memberTime }
    }

    private fun account(mobile: String) = accounts.find { it.mobile == mobile }
        ?: Account(accounts.size + 1, mobile).also { accounts += it }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.removePrefix("/")
            val name = path.removePrefix("api/")
            when {
                path.startsWith("api/") && name in API ->
                    json(ex, synchronized(lock) { api(name, obj(String(ex.requestBody.readBytes(), Charsets.UTF_8))) })
                path == "sdk/upload" -> json(ex, upload(ex))
                path == "sdk/getPollings" -> json(ex, synchronized(lock) { poll(ex.requestURI.rawQuery) })
                path.startsWith("files/") -> {
                    val f = File(dir, path.removePrefix("files/"))
                    val ok = f.isFile && f.parentFile == dir
                    if (ok) send(ex, 200, f.readBytes(), "application/octet-stream")
                    else send(ex, 404, "not found".toByteArray(), "text/plain")
                }
                else -> send(ex, 404, "not found".toByteArray(), "text/plain")
            }
        } catch (e: Exception) {
            try { send(ex, 500, e.toString().toByteArray(), "text/plain") } catch (ignored: Exception) {}
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.write(body)
    }

    private fun json(ex: HttpExchange, o: Any) =
        send(ex, 200, gson.toJson(o).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    private fun st(s: Int) = mapOf("status" to s)
    private fun ok(data: Any?) = mapOf("status" to 1, "data" to data)

    private fun api(name: String, b: JsonObject): Map<String, Any?> {
        val token = b.str("token")
        val acc = token?.let { tokens[it] }
        if (name == "openTime") return ok(mapOf("open_time" to openTime))
        if (name == "login") {
            val m = b.str("mobile")?.trim()
            if (m.isNullOrEmpty()) return mapOf("status" to 0, "msg" to "请输入手机号")
            val a = account(m)
            a.loginNum++
            val t = UUID.randomUUID().toString()
            tokens[t] = a
            return ok(mapOf("token" to t, "id" to a.id, "member_time" to a.memberTime?.toString()))
        }
        if (acc == null) return if (name == "downloadDel") st(0) else mapOf("status" to 0, "msg" to "token无效")
        return when (name) {
            "channel" -> ok(listOfNotNull(channels[b.str("code")]?.let { (s, n) -> mapOf("status" to s, "statusNum" to n) }))
            "userDetail" -> ok(mapOf(
                "id" to acc.id, "name" to acc.name, "mobile" to acc.mobile,
                "member_time" to acc.memberTime?.toString(), "login_num" to acc.loginNum.toString(),
                "is_tourist" to "0"
            ))
            "userEdit" -> { b.str("name")?.let { acc.name = it }; st(1) }
            "logout" -> { tokens.remove(token); st(1) }
            "download" -> {
                val key = b.str("file_key")
                val n = jobs[key]?.oss ?: return mapOf("status" to 0, "msg" to "文件未就绪")
                val url = baseUrl + "files/" + n
                if (acc.downloads.none { it.key == key }) acc.downloads += Dl(acc.nextDl++, key!!, n, url)
                ok(mapOf("oss_url" to url, "oss_name" to n))
            }
            "downloadList" -> ok(acc.downloads.map { mapOf("id" to it.id, "title" to it.title, "url" to it.url) })
            else -> st(if (acc.downloads.removeIf { it.id.toString() == b.str("id") }) 1 else 0) // downloadDel
        }
    }

    // Multipart parsing over an ISO-8859-1 view of the body (one char per byte).
    private fun upload(ex: HttpExchange): Map<String, Any?> {
        val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val bnd = ct.substringAfter("boundary=", "").substringBefore(';').trim(' ', '"')
        val fields = HashMap<String, String>()
        var fileName: String? = null
        var size = 0
        val body = String(ex.requestBody.readBytes(), ISO)
        if (bnd.isNotEmpty()) for (p in body.split("--$bnd")) {
            val i = p.indexOf("\r\n\r\n")
            if (i < 0) continue
            val head = p.substring(0, i)
            val content = p.substring(i + 4).removeSuffix("\r\n")
            val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fn = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fn == null) fields[name] = utf8(content)
            else if (name == "file") { fileName = utf8(fn); size = content.length }
        }
        val type = fields["handle_type"]
        val f = fileName?.substringAfterLast('/')?.substringAfterLast('\\')
        if (f.isNullOrEmpty()) return mapOf("code" to 1, "msg" to "缺少文件")
        if (type == null || type !in EXT) return mapOf("code" to 1, "msg" to "不支持的转换类型")
        val key = UUID.randomUUID().toString().replace("-", "")
        synchronized(lock) { jobs[key] = Job(type, f, obj(fields["option"]), size) }
        return mapOf("code" to 0, "data" to mapOf("file_key" to key))
    }

    private fun utf8(s: String) = String(s.toByteArray(ISO), Charsets.UTF_8)

    private fun poll(query: String?): Map<String, Any?> {
        val q = (query ?: "").split('&').associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val j = jobs[q["file_key"]]
        val s = when {
            j == null -> 2
            j.polls++ == 0 -> 1
            else -> { if (j.oss == null) j.oss = convert(j); 3 }
        }
        return mapOf("code" to 0, "data" to listOf(mapOf("state" to s)))
    }

    // Writes the placeholder result under dir and returns its name (oss_name).
    private fun convert(j: Job): String {
        val base = j.fileName.substringBeforeLast('.')
        val ext = EXT.getValue(j.type)
        if (ext.isEmpty()) {
            val fmt = j.option.str("data_format")?.trim()?.lowercase()?.ifEmpty { null } ?: "jpg"
            val c = j.option.str("color_value")?.trim()
            val rgb = if (c != null && Regex("#[0-9a-fA-F]{6}").matches(c)) c.substring(1).toInt(16) else 0xFFFFFF
            // The image is one flat 200 by 150 fill of color_value, white when that value is
            // missing or not #RRGGBB, with nothing of the drawing in it, where the real conversion
            // renders the uploaded file.
            val img = BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB)
            img.setRGB(0, 0, 200, 150, IntArray(200 * 150) { rgb }, 0, 200)
            val out = File(dir, "$base.$fmt")
            // wmf/emf (and anything ImageIO can't write): placeholder bytes
            if (!ImageIO.write(img, if (fmt == "tif") "tiff" else fmt, out))
                out.writeText("placeholder $fmt image of ${j.fileName}\n")
            return out.name
        }
        val data = if (ext == "pdf") pdf("Placeholder PDF converted from " + j.fileName)
        else "Placeholder $ext: ${j.type} of ${j.fileName} (${j.size} bytes)\n".toByteArray(Charsets.UTF_8)
        ZipOutputStream(FileOutputStream(File(dir, "$base.zip"))).use {
            it.putNextEntry(ZipEntry("$base.$ext"))
            it.write(data)
            it.closeEntry()
        }
        return "$base.zip"
    }

    // Minimal one-page PDF with a correct xref table.
    private fun pdf(text: String): ByteArray {
        val t = text.filter { it in ' '..'~' && it !in "()\\" }
        val content = "BT /F1 12 Tf 50 750 Td ($t) Tj ET"
        val objs = listOf(
            "<</Type/Catalog/Pages 2 0 R>>",
            "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
            "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
            "<</Length ${content.length}>>stream\n$content\nendstream"
        )
        val sb = StringBuilder("%PDF-1.4\n")
        val offs = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val x = sb.length
        sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offs.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
        sb.append("trailer\n<</Size ${objs.size + 1}/Root 1 0 R>>\nstartxref\n$x\n%%EOF\n")
        return sb.toString().toByteArray(ISO)
    }
}
