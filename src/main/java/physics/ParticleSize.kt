/*
 * Particle size in dp with a mass and mass variance; the init check rejects zero mass, and the
 * SMALL, MEDIUM and LARGE presets differ in size and mass.
 */
package physics

data class ParticleSize(
    val sizeInDp: Int,
    val mass: Float = 5f,
    val massVariance: Float = 0.2f
) {
    companion object {
        val SMALL = ParticleSize(sizeInDp = 6, mass = 4f)
        val MEDIUM = ParticleSize(sizeInDp = 8)
        val LARGE = ParticleSize(sizeInDp = 10, mass = 6f)
    }

    init {
        require(mass != 0f) { "mass=$mass must be != 0" }
    }

    override fun toString(): String = "Size(sizeInDp=$sizeInDp, mass=$mass, massVariance=$massVariance)"
}
