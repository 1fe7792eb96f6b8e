package unnamed

/**
 * Appends a query parameter given as "?name": with '&' instead when the URL has a query already.
 */
fun String.withParam(param: String): String =
    if (contains('?')) this + "&" + param.removePrefix("?") else this + param
