package unnamed;

/** 
 * Objects implementing this interface can support executable commands.
 */
public interface ActionTarget
{
    /**
     * Return the target registered for the given name.
     * @param index Name of the target to return.
     * @return The matching target, or null.
     */
    ActionTarget withTarget(String index);

    /**
     * Execute the given command.
     * @param command The command to perform.
     */
    void onCommand(String command);

    /**
     * Execute a link with the given target, id, and context information.
     * @param base     The base location to launch.
     * @param params   Name value pairs or null.
     * @param action   The action handler to invoke.
     * @param strategy The navigation strategy to use.
     * @param typeMask Action-specific type mask.
     */
    void addLink(String base, String[] params, String action, int strategy, String typeMask);
}
