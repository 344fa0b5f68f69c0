package com.lornedor.foundation.remoteconfig

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import kotlin.math.max

class ForceUpdate {


	/**
	 * Compare component at given index of a and to (0 if they are equal, -1 if component in a is lower or +1 if
	 * component in a is higher). Missing or non-numeric components count as 0.
	 *
	 * For example
	 *
	 *    1.0.0 against 1.1		therefore a < b	(1.0.0 older)	( -1 )
	 *    1.2.3 against 1.2		therefore a > b	(1.2.3 newer)	( +1 )
	 *    1.2.3 against 1.2.3	therefore a = b	(1.2.3 equal)	( 0 )
	 */
	private fun compareComponentAt(a: List<String>, at: Int, to: List<String>): Int {
		// A component that is not a plain integer counts as 0, so "3-beta" in "1.2.3-beta"
		// compares as 0.
		val sourceValue = a.getOrElse(at) { "0" }.toIntOrNull() ?: 0
		val destValue = to.getOrElse(at) { "0" }.toIntOrNull() ?: 0
		return sourceValue.compareTo(destValue)
	}

	/**
	 * Returns if a version is older than another version
	 * @receiver current version
	 * @param than requested version
	 */
	private fun List<String>.isOlderThan(than: List<String>): Boolean {
		// The loop runs one index past the longer list. That index is 0 on both sides, so full
		// equality ends in the k == len branch. For example, "1.2" against "1.2.0" gives len 3 and
		// returns false.
		val len = max(this.size, than.size)
		for (k in 0..len) {
			if (compareComponentAt(this, k, than) >= 0) {
				if (compareComponentAt(this, k, than) > 0) // this version is newer
				{
					return false
				}
				if (k == len) // all components are equal
				{
					return false
				}
			} else // this version is older
			{
				return true
			}
		}
		return false
	}

	/**
	 * checkForceUpdate with its success typed: true when an update is required.
	 */
	@Suppress("UNCHECKED_CAST")
	fun fetchValue(currentVersionName: String, minVersionKey: String, onCompletion: (Result<Boolean>) -> Unit) =
		checkForceUpdate(currentVersionName, minVersionKey) { onCompletion(it as Result<Boolean>) }

	fun checkForceUpdate(currentVersionName: String, minVersionKey: String, onCompletion: (Result<Any>) -> Unit) {
		SBSFoundation.instance.remoteConfigManager.fetch(minVersionKey) { result ->
			if (result is Result.Success<*>) {
				// The fetched value must be a String; any other type fails this cast.
				val versionStringServer = (result.data as String).split(".")
				val currVersionString = currentVersionName.split(".")
				// true means the current version is below the server minimum, so an update is
				// required.
				onCompletion(Result.Success(currVersionString.isOlderThan(versionStringServer)))
			} else if (result is Result.Error) {
				onCompletion(result)
			}
		}
	}
}
