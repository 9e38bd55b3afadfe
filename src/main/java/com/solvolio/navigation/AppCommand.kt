package com.solvolio.navigation

import com.solvolio.utility.ParametersDictionary

/**
 * A request for an app feature that can be saved as worksheet section settings, loaded back and
 * executed. Its saved form holds the command name under the empty key, unless [saveCore] puts
 * another one there.
 */
abstract class AppCommand(private val name: String)
{
	fun load(parameters: ParametersDictionary)
	{
		loadCore(parameters)
	}

	fun save(): ParametersDictionary
	{
		val parameters = ParametersDictionary()
		parameters[""] = name
		saveCore(parameters)
		return parameters
	}

	/**
	 * Does nothing when the command cannot execute.
	 */
	fun execute()
	{
		if (canExecuteCore())
			executeCore()
	}

	protected abstract fun loadCore(parameters: ParametersDictionary)

	protected abstract fun saveCore(parameters: ParametersDictionary)

	protected abstract fun canExecuteCore(): Boolean

	protected abstract fun executeCore()
}
