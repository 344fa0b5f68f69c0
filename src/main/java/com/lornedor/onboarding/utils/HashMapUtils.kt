package com.lornedor.onboarding.utils

object HashMapUtils {
    /**
     * Sorts a HashMap by its keys (treating them as indexes) and returns a new ArrayList of values.
     * Non-integer keys are ignored.
     *
     * @param inputMap The HashMap to be sorted, where keys are string representations of integers.
     * @return A new ArrayList containing the values, sorted according to the numeric order of their corresponding string keys.
     */
    fun sortHashMapByKeyAndGetValues(inputMap: HashMap<String, String>): ArrayList<String?> {
        // Return early if the input map is empty.
        if (inputMap.isEmpty()) {
            return ArrayList()
        }

        // Find the maximum integer index from the keys to determine the size of the array.
        // Filter out keys that cannot be parsed into integers.
        val maxIndex = inputMap.keys.mapNotNull { it.toIntOrNull() }.maxOrNull() ?: -1

        // Create a list with a size of maxIndex + 1, initialized with nulls.
        val array = ArrayList<String?>(maxIndex + 1).apply {
            for (i in 0..maxIndex) {
                add(null)
            }
        }

        // Place each value of the input map into its correct position in the list based on the key's index.
        inputMap.forEach { (key, value) ->
            val index = key.toIntOrNull()
            if (index != null) {
                // Keys that parse to the same index, such as "1" and "01", overwrite each other,
                // and map iteration order decides which value stays.
                array[index] = value
            }
        }

        // Remove any null entries which might occur if there were gaps in the indexes.
        array.removeAll { it == null }

        // Example: {"2":"c","0":"a"} fills to [a, null, c] and is returned as [a, c].
        return array
    }
}
