/*
 * Shows the exclude patterns from settings in a list with a hint footer, and lets the user add,
 * edit or delete them. Tapping or long-pressing a row opens a context menu with Edit and Delete.
 * Add and Edit both open showPatternDialog, which runs a PatternCallback when OK is pressed. Each
 * change reads settings.excludePatterns, changes that list, assigns it back, and then builds a new
 * adapter from it, so the screen always shows the list just stored.
 */
package com.cylenex.autosync.settings

import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.cylenex.autosync.app.BaseActivity
import androidx.appcompat.app.AlertDialog
import app.core.DimenRes
import app.core.ExcludePatternsBinding
import app.core.LayoutIds
import app.core.StringResources
import app.core.ViewIds

class ExcludePatternsActivity : BaseActivity() {
    companion object

    private lateinit var listView: ListView
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ExcludePatternsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setTitle(StringResources.excludePatternsTitle)

        listView = findViewById(ViewIds.excludePatternList)

        val footerView = TextView(this)
        val padding: Int = resources.getDimensionPixelSize(DimenRes.horizontalPadding)
        // Horizontal padding comes from a dimension resource, while the vertical 30 is in raw
        // pixels.
        footerView.setPadding(padding, 30, padding, 30)
        footerView.setTextColor(0xff777777.toInt())
        footerView.setText(StringResources.excludePatternsHint)
        // The false flag makes the hint footer unselectable, so taps on it never reach the item
        // click listener.
        listView.addFooterView(footerView, null, false)
        listView.setFooterDividersEnabled(true)

        // The first adapter is built from an array copy; after that, every change replaces the
        // adapter instead of mutating this array.
        val patternList = settings.excludePatterns.toTypedArray()
        adapter = ArrayAdapter(this, LayoutIds.excludePatternItem, patternList)
        listView.adapter = adapter

        listView.setOnItemClickListener { parent, view, position, id ->
            onItemShowMenu(parent, view, position, id)
        }
        registerForContextMenu(listView)
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Only list rows supply AdapterContextMenuInfo; menus for any other view get no items.
        if (menuInfo !is AdapterView.AdapterContextMenuInfo) return
        // Item ids 1 and 2 must match the branches in onContextItemSelected.
        menu.add(0, 1, 0, getString(StringResources.edit))
        menu.add(0, 2, 0, getString(StringResources.delete))
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        super.onContextItemSelected(item)
        val menuInfo = item.menuInfo
        if (menuInfo !is AdapterView.AdapterContextMenuInfo) return false
        val position = menuInfo.position
        when (item.itemId) {
            1 -> {
                showEditDialog(position)
                return true
            }

            2 -> {
                val patternList = settings.excludePatterns
                // The position indexes the patterns directly, because the footer sits after them;
                // the changed list is assigned back so the settings setter receives it.
                patternList.removeAt(position)
                settings.excludePatterns = patternList

                adapter = ArrayAdapter(this, LayoutIds.excludePatternItem, patternList)
                listView.adapter = adapter
                return true
            }
        }
        return false
    }

    private fun onItemShowMenu(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // A plain tap opens the same context menu as a long press, since the list is registered
        // for context menus.
        view.showContextMenu()
    }

    fun doAddPattern(view: View) {
        showPatternDialog(null, object : PatternCallback() {
            public override fun onPatternEntered(et: EditText) {
                // Trims every character up to and including the space, so "  *.tmp\n" becomes
                // "*.tmp"; blank input adds nothing.
                val value = et.text.toString().trim { it <= ' ' }
                if (value.isEmpty()) return
                val patternList = settings.excludePatterns
                patternList.add(value)
                settings.excludePatterns = patternList

                adapter = ArrayAdapter(this@ExcludePatternsActivity, LayoutIds.excludePatternItem, patternList)
                listView.adapter = adapter
            }
        })
    }

    private fun showEditDialog(position: Int) {
        // The list is read when the dialog opens, and the callback later edits it by the same
        // position.
        val patternList = settings.excludePatterns

        showPatternDialog(patternList[position], object : PatternCallback() {
            public override fun onPatternEntered(et: EditText) {
                val value = et.text.toString().trim { it <= ' ' }
                // Clearing the text while editing deletes the pattern instead of storing an empty
                // entry.
                if (value.isEmpty()) {
                    patternList.removeAt(position)
                } else {
                    patternList[position] = value
                }
                settings.excludePatterns = patternList

                adapter = ArrayAdapter(this@ExcludePatternsActivity, LayoutIds.excludePatternItem, patternList)
                listView.adapter = adapter
            }
        })
    }

    private fun showPatternDialog(text: String?, callback: PatternCallback) {
        val layout =
            LayoutInflater.from(this).inflate(LayoutIds.excludePatternDialog, null)
        val editText = layout.findViewById<EditText>(ViewIds.excludePatternEdit)
        // Null when adding, so the field starts empty; when editing, it is prefilled with the
        // current pattern.
        if (text != null) editText.setText(text)
        val dialog = AlertDialog.Builder(this).setView(layout).setTitle(StringResources.excludePatternTitle)
            .setPositiveButton(
                StringResources.ok
            ) { _, _ -> callback.onPatternEntered(editText) }
            .setNegativeButton(StringResources.cancel, null).create()

        // The soft input mode is changed only once the field gains focus inside the dialog.
        editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                dialog.window?.setSoftInputMode(5)
            }
        }

        dialog.show()
    }

    /**
     * The callback receives the EditText itself and reads and trims its text, so each caller
     * decides how to treat empty input.
     */
    private abstract class PatternCallback {
        abstract fun onPatternEntered(et: EditText)
    }
}
