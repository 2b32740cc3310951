package com.solvolia.cox.tvconnect.middleware;

/**
 * 
 * To change which system we are targeting, change the value of	targetSystem
 * 
 */
public interface CompilationTargetInterface
{

	/** To choose the system to build against, change this value.
	*/
	static final SYSTEM targetSystem = SYSTEM.Duke1;

	/**
	 * Backend systems the build can target; targetSystem picks one at compile time.
	 */
	enum SYSTEM {
		System4,
		System3,
		System2,
		System1,
		Duke1,
		Duke2
	}

	enum STORE
	{
		Google,
		Amazon,
		Any
	}

	/**
	 * App store the build targets.
	 */
	static final STORE targetStore = STORE.Google;

}
