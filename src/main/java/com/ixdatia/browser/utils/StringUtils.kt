package com.ixdatia.browser.utils

object StringUtils {
    /**
     * Chapter text before pagination: HTML line breaks and spaces become text, each paragraph is
     * trimmed and indented with two full-width spaces, blank lines are dropped.
     */
    @JvmStatic
    fun formatContent(content: String?): String {
        if (content == null) return ""
        return content
            .replace(Regex("(?i)<br\\s*/?>|</p>"), "\n")
            .replace(Regex("(?i)<p[^>]*>"), "")
            .replace("&nbsp;", " ")
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .split('\n')
            .map { it.trim { c -> c.isWhitespace() || c == '\u3000' } }
            .filter { it.isNotEmpty() }
            .joinToString("\n") { "\u3000\u3000$it" }
    }
}
