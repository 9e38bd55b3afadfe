package com.solvolio.navigation

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.utility.ParametersDictionary

/**
 * A command for a guide, saved as a "Guides" section with the guide's template name and its key;
 * [loadCore] reads the key's parameters.
 */
abstract class GuideAppCommand(private val templateName: String) : AppCommand("Guides")
{
	/**
	 * The parameters of the guide key, or null to open the guide with its defaults.
	 */
	protected abstract fun guideKey(): ParametersDictionary?

	override fun saveCore(parameters: ParametersDictionary)
	{
		parameters["TemplateName"] = templateName
		parameters["Key"] = guideKey()?.toString()
	}

	override fun canExecuteCore(): Boolean
	{
		return true
	}

	override fun executeCore()
	{
		CommonLogosServices.getWorkspaceManager().addWorksheet(save().toString())
	}
}
