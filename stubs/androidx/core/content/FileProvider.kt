// Stand-in for androidx.core.content.FileProvider (not served here): shares files under the app's cache folder
// as content:// URIs of an authority that the manifest declares, readable and writable through the resolver.
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

open class FileProvider : ContentProvider() {
    override fun onCreate() = true

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(context!!.cacheDir, uri.pathSegments.drop(1).joinToString("/"))
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /**
     * Here getType gives null and delete removes nothing, unlike androidx FileProvider, which
     * names a type from the file extension and deletes the file.
     */
    override fun getType(uri: Uri): String? = null
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            requireNotNull(context.packageManager.resolveContentProvider(authority, 0)) { "No provider declared for $authority" }
            val path = file.canonicalFile.toRelativeString(context.cacheDir.canonicalFile)
            require(!path.startsWith("..")) { "$file is outside the cache root" }
            return Uri.Builder().scheme("content").authority(authority).appendPath("cache").appendEncodedPath(path).build()
        }
    }
}
