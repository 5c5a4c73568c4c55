/*
 * Names the two search modes, DIRECT and VIEW3D.
 */
package com.soltemex.streetview

enum class SearchMode {
    DIRECT, VIEW3D
}
