/*
 * Joins the base and the path with exactly one slash: "h/" and "/p" give "h/p", and a null base
 * gives "/p".
 */
package jetbrains.jetpass.userManagement.persistence

import java.net.URI

object UriConcatenator {
    fun concat(base: String?, path: String): URI = URI.create(base.orEmpty().trimEnd('/') + "/" + path.trimStart('/'))
}
