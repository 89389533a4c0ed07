package physics

/** An axis-aligned rectangle: its origin and size. */
interface Area {
    val x: Float
    val y: Float
    val width: Float
    val height: Float
}
