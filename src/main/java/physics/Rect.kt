/*
 * Plain Area implementation holding position and size, all defaulting to zero.
 */
package physics

class Rect(
    override val x: Float = 0f,
    override val y: Float = 0f,
    override val width: Float = 0f,
    override val height: Float = 0f
) : Area
