package app.ui

import android.content.res.AssetManager
import java.io.InputStreamReader

/**
 * Reads and returns a text asset.
 * @param assetManager The manager to open the asset with. This should be `Resources.getAssets()`
 * @param path The path to the text file to read
 * @return The content of the file as a string
 */
fun readAssetText(
    assetManager: AssetManager,
    path: String
): String {
    // Streaming access reads the file sequentially. It is decoded with the default charset, which
    // is UTF-8 on Android.
    val input = assetManager.open(path, AssetManager.ACCESS_STREAMING)
    val reader = InputStreamReader(input)
    val text = reader.readText()
    // Closing the reader also closes the stream beneath it.
    reader.close()
    input.close()
    return text
}
