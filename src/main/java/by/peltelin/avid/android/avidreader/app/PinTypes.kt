/*
 * Keeps a set of PinType values with a comma-joined text form that valueOf parses back, e.g.
 * "PIN1,PUK".
 */
package by.peltelin.avid.android.avidreader.app

class PinTypes(pinTypes: List<PinType>) {
    /**
     * A set, so adding a type twice keeps one; mutableSetOf keeps insertion order, so toString is
     * stable.
     */
    private val pinTypes: MutableSet<PinType>

    init {
        this.pinTypes = mutableSetOf<PinType>()
        this.pinTypes.addAll(pinTypes)
    }

    constructor(vararg pinTypes: PinType) : this(pinTypes.asList()) {
    }

    constructor() : this(listOf<PinType>()) {
    }

    override fun toString(): String {
        return pinTypes.joinToString(separator = ",")
    }

    /**
     * Returns this so calls can chain.
     */
    fun add(pinType: PinType): PinTypes {
        this.pinTypes.add(pinType)
        return this
    }

    fun has(pinType: PinType): Boolean {
        return this.pinTypes.contains(pinType)
    }

    companion object {
        /**
         * Each access builds a new instance, so a caller that adds to it leaves later results
         * unchanged.
         */
        val loginTypes: PinTypes get() = PinTypes(PinType.PIN1)
        val pinChangeAuthTypes: PinTypes get() = PinTypes(PinType.PIN1)
        val pinUnlockAuthTypes: PinTypes get() = PinTypes(PinType.PUK)

        fun valueOf(value: String): PinTypes {
            val types = PinTypes()
            // Each name must match a PinType constant exactly; an unknown name throws
            // IllegalArgumentException.
            for (s in value.split(","))
                types.add(PinType.valueOf(s))
            return types
        }
    }
}
