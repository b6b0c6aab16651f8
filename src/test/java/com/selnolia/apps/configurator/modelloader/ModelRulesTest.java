/*
 * Loads the Bikes/Bike model from the modelrules test resources, applies picks and fires its
 * rules. It then checks that a reload reuses compiled rule classes and that subassembly items keep
 * their full names after a release. setUp builds one ConfiguratorContext for the class and sets it
 * into ContextHolder before any test. It points property files at the repository folder, models at
 * the test resources and compiled rules at a new temporary folder. The second and third tests call
 * ModelManager.clear() so the model is parsed again.
 */
package com.selnolia.apps.configurator.modelloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IMessageBean;
import com.selnolia.api.apps.configurator.IRuleFirer;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMFactory;
import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.selnolia.apps.configurator.main.Configurator;
import com.selnolia.apps.configurator.main.FireRules;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Loads the test model (with an included subassembly), compiles its rules and fires them. */
public class ModelRulesTest
{
    /**
     * Receives the compiled rule classes; the reload test reads a class file's modification time
     * from here.
     */
    private static File rules;

    @BeforeClass
    public static void setUp() throws Exception
    {
        rules = Files.createTempDirectory("rules").toFile();
        File models = new File(ModelRulesTest.class.getResource("/modelrules/models").toURI());
        // Relative paths here and below resolve against the working directory, so the tests must
        // start in the folder that holds repository.
        OMFactory.getObjManager().addToMap(new File("repository/omniconfigurator/properties/ObjectMap.properties").toURI());
        ConfiguratorContext ctx = new ConfiguratorContext(new HashMap(), new HashMap(), Locale.US, new Properties());
        ctx.setContextAttribute(ConfiguratorContext.YIC_PROPERTY_FILES, new File("repository/omniconfigurator/properties").getAbsolutePath());
        ctx.setContextAttribute(ConfiguratorContext.YIC_MODEL_REPOSITORY, models.getAbsolutePath());
        ctx.setContextAttribute(ConfiguratorContext.YIC_RULE_LOCATION, rules.getAbsolutePath());
        ctx.setContextAttribute("com.selnolia.apps.configurator.main.Configurator.functionHandlers",
                                ConfiguratorInitManager.getInstance().getFunctionHandlerGetter());
        ContextHolder.set(ctx);
    }

    /**
     * Linear search by rule name. It gives null when none matches, so a wrong name fails in the
     * caller with NullPointerException.
     */
    private static RuleProxy rule(IItemBean item, String name)
    {
        for (Object r : item.getRulesList())
            if (((RuleProxy)r).getRuleName().equals(name))
                return (RuleProxy)r;
        return null;
    }

    /**
     * Joins messages as Type:Text| so tests can look for one exact entry, such as Error:Too
     * heavy|.
     */
    private static String messages(IModelBean model)
    {
        String ret = "";
        for (Object o : model.getMessages())
            ret += ((IMessageBean)o).getMessageType() + ":" + ((IMessageBean)o).getMessage() + "|";
        return ret;
    }

    private static String logText(ArrayList log)
    {
        String ret = "";
        for (Object o : log)
            ret += ((ConfigLog)o).getMessage() + "\n";
        return ret;
    }

    @Test
    public void rulesFormulasAndConstraintsTakeEffect() throws Exception
    {
        Configurator configurator = new Configurator();
        IModelBean model = configurator.getModel("DEFAULT", "Bikes/Bike");
        assertNotNull(model);
        // Aluminium is selected by the model before any user pick, and picking Carbon must
        // unselect it.
        assertTrue(model.getChild("Bike.Frame.Aluminium").getIsSelected()); // standard pick

        HashMap picks = new HashMap();
        // Picks map item IDs, as strings, to quantities; each of the three gets 1.
        for (String n : new String[] { "Bike.Frame.Carbon", "Bike.Wheels.Gravel", "Bike.Lights.Lamp.LED" })
            picks.put("" + model.getChild(n).getId(), Integer.valueOf(1));
        Timestamp now = new Timestamp(System.currentTimeMillis());
        IState state = configurator.applyPicks(model, picks, false, null, now, true, false);
        ArrayList log = new ArrayList();
        // The log is attached before firing, so messages written while the rules fire are
        // collected for the check on the Broken rule.
        state.setLog(log);
        IRuleFirer firer = configurator.fireRules(model, state, "USD", null, null, null, now, true);

        assertFalse(model.getChild("Bike.Frame.Aluminium").getIsSelected());
        IItemBean road = model.getChild("Bike.Wheels.Road");
        assertTrue(road.getIsSelected() && road.getIsRulePick());                         // pick
        assertFalse(model.getChild("Bike.Lights.Lamp.LED").getIsSelected());              // unpick
        assertEquals("carbon frame", state.getStringProperty("Bike.Wheels.NOTE"));        // set
        assertEquals("off", state.getStringProperty("Bike.Lights.Lamp.LAMP"));            // rule of the subassembly
        assertEquals(3.6, state.getNumericProperty("Bike.TOTAL WEIGHT").doubleValue(), 1e-9); // formula
        // The firer reports errors, matching the Error message checked below.
        assertTrue(((FireRules)firer).getHasErrors());
        String msgs = messages(model);
        assertTrue(msgs, msgs.contains("Warning:Road wheels added for the carbon frame|"));
        assertTrue(msgs, msgs.contains("Error:Too heavy|"));
        assertTrue(msgs, msgs.contains("Suggestion:Add a lamp|"));
        assertTrue(msgs, msgs.contains("Warning:Carbon frames do not take gravel wheels|"));  // constraint table
        // the malformed rule reports its error and does not fire; the others did
        assertTrue(logText(log), logText(log).contains("Rule Broken: <condition>: missing operand"));
        assertFalse(rule(model, "Broken").getHasFired());
        configurator.releaseModel(model);
    }

    @Test
    public void aSecondLoadReusesTheCompiledRules() throws Exception
    {
        ModelManager manager = ModelManager.getModelManager();
        IModelBean first = manager.getModel("DEFAULT", "Bikes/Bike", "en_US");
        // Class of the compiled rule behind TooHeavy in the first load.
        Class compiled = rule(first, "TooHeavy").getConnectedRule().getClass();
        // The regex drops everything up to the last dot and everything from the first $. So a
        // class p.q.R$1 maps to R.class in the rules package folder.
        File classFile = new File(rules, "com/selnolia/apps/configurator/rules/" + compiled.getName().replaceAll(".*\\.|\\$.*", "") + ".class");
        long compiledAt = classFile.lastModified();

        manager.clear(); // the next load parses the file again
        IModelBean second = manager.getModel("DEFAULT", "Bikes/Bike", "en_US");
        assertTrue(first != second);
        // The same Class object and an unchanged file time show the compiled rule was reused, not
        // compiled again.
        assertSame(compiled, rule(second, "TooHeavy").getConnectedRule().getClass());
        assertEquals(compiledAt, classFile.lastModified());
    }

    @Test
    public void itemsOfASubassemblyKeepTheirFullNamesOnceTheModelIsReleased() throws Exception
    {
        // Starts from a cleared manager so the model is parsed fresh, whatever the other tests
        // left.
        ModelManager.getModelManager().clear();
        Configurator configurator = new Configurator(); // gets models through the ModelManager
        IModelBean model = configurator.getModel("DEFAULT", "Bikes/Bike");
        configurator.releaseModel(model); // as the REST layer does between two requests
        model = configurator.getModel("DEFAULT", "Bikes/Bike");

        // After release and reload, the LED of the Lamp subassembly must still be found by its
        // full name and report it.
        IItemBean led = model.getObject("Bike.Lights.Lamp.LED");
        assertEquals("Bike.Lights.Lamp.LED", led.getFullName());
        HashMap picks = new HashMap();
        picks.put("" + led.getId(), Integer.valueOf(1));
        IState state = configurator.applyPicks(model, picks, false, null, new Timestamp(System.currentTimeMillis()), true, false);
        // The pick by ID must record _quantity under that same full name.
        assertEquals(1, state.getIntegerProperty("Bike.Lights.Lamp.LED._quantity").intValue());
        configurator.releaseModel(model);
    }
}
