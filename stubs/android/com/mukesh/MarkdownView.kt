// Stand-in for MarkdownView: a WebView that turns Markdown (headings, paragraphs, lists, emphasis, code, links, images) into HTML and shows it.
package com.mukesh

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class MarkdownView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    fun setMarkDownText(markdown: String) {
        loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>img{max-width:100%}</style></head><body>" +
                toHtml(markdown) + "</body></html>", "text/html", "UTF-8", null)
    }
}

private val heading = Regex("^(#{1,6})\\s*(.+?)\\s*#*$")
private val item = Regex("^([-*+]|\\d+\\.)\\s+(.*)$")
private val inlines = listOf(
    Regex("!\\[([^]]*)]\\(([^)\\s]+)[^)]*\\)") to "<img src=\"$2\" alt=\"$1\">",
    Regex("\\[([^]]+)]\\(([^)\\s]+)[^)]*\\)") to "<a href=\"$2\">$1</a>",
    Regex("`([^`]+)`") to "<code>$1</code>",
    Regex("\\*\\*(.+?)\\*\\*|(?<!\\w)__(.+?)__(?!\\w)") to "<strong>$1$2</strong>",
    Regex("\\*(.+?)\\*|(?<!\\w)_(.+?)_(?!\\w)") to "<em>$1$2</em>"
)

/**
 * Only #-headings, one-level lists, paragraphs and the inline forms in inlines are converted here.
 * Block quotes, code blocks, underlined headings and nested lists come out as plain paragraph
 * text, which the library's full Markdown conversion would format.
 */
internal fun toHtml(markdown: String): String {
    val out = StringBuilder()
    val para = StringBuilder()
    var list: String? = null
    fun inline(s: String) = inlines.fold(s) { acc, (re, html) -> re.replace(acc, html) }
    fun endBlock(keepList: Boolean = false) {
        if (para.isNotEmpty()) out.append("<p>").append(inline(para.toString())).append("</p>\n")
        para.setLength(0)
        if (!keepList && list != null) {
            out.append("</$list>\n")
            list = null
        }
    }
    for (line in markdown.replace("\r\n", "\n").split('\n')) {
        val t = line.trim()
        val h = heading.find(t)
        val li = item.find(t)
        when {
            t.isEmpty() -> endBlock()
            h != null -> {
                endBlock()
                val n = h.groupValues[1].length
                out.append("<h$n>").append(inline(h.groupValues[2])).append("</h$n>\n")
            }
            li != null -> {
                val type = if (li.groupValues[1][0].isDigit()) "ol" else "ul"
                endBlock(list == type)
                if (list != type) out.append("<$type>\n").also { list = type }
                out.append("<li>").append(inline(li.groupValues[2])).append("</li>\n")
            }
            else -> {
                if (list != null) endBlock()
                if (para.isNotEmpty()) para.append(if (line.endsWith("  ")) "<br>" else " ")
                para.append(t)
            }
        }
    }
    endBlock()
    return out.toString()
}
