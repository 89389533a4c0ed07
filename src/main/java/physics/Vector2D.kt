/*
 * Mutable 2D float vector whose operations change it in place and return nothing; addScaled adds v
 * multiplied by f.
 */
package physics

data class Vector2D(
    var x: Float = 0f,
    var y: Float = 0f
) {
    fun add(v: Vector2D) {
        x += v.x
        y += v.y
    }

    fun addScaled(v: Vector2D, f: Float) {
        x += v.x * f
        y += v.y * f
    }

    fun scale(f: Float) {
        x *= f
        y *= f
    }

    override fun toString(): String = "Vector(x=$x, y=$y)"
}
