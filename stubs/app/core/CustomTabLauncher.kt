// Stand-in: androidx.browser (Custom Tabs) is not served here. The same builder calls the code
// makes; launchUrl opens the URL with a plain ACTION_VIEW intent, which is what Custom Tabs falls
// back to when no browser supports them. Colors are kept but not shown.
package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri

class CustomTabColors(val toolbarColor: Int?) {
    class Builder {
        private var toolbarColor: Int? = null

        fun setToolbarColor(color: Int): Builder = apply { toolbarColor = color }

        fun build(): CustomTabColors = CustomTabColors(toolbarColor)
    }
}

class CustomTabLauncher(val intent: Intent) {
    fun launchUrl(context: Context, url: Uri) {
        intent.data = url
        context.startActivity(intent)
    }

    class Builder {
        private var defaultColors: CustomTabColors? = null
        private var colorScheme = 0

        fun setDefaultColorScheme(colors: CustomTabColors): Builder = apply { defaultColors = colors }

        fun setColorScheme(scheme: Int): Builder = apply { colorScheme = scheme }

        /**
         * No builder setting reaches the intent, unlike androidx, whose build puts the color
         * scheme and colors into it as extras.
         */
        fun build(): CustomTabLauncher = CustomTabLauncher(Intent(Intent.ACTION_VIEW))
    }
}
