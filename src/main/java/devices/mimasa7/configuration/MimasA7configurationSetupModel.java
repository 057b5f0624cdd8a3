/*
 * Holds the list of configuration setups that the view shows and that JAXB writes to and reads
 * from the settings XML. The list is observable, so a ListView given it through
 * GetConfigurationSetupList sees each add and remove.
 */
package devices.mimasa7.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "mimasa7configurationSetupModel")
public class MimasA7configurationSetupModel {
	
	private static volatile MimasA7configurationSetupModel setupModelInstance = null;
	/**
	 * JAXB writes the list items inside one wrapping element.
	 */
	@XmlElementWrapper
	private ObservableList<MimasA7ConfigurationSetup> configSetupList = FXCollections.observableArrayList();
	
	public ObservableList<MimasA7ConfigurationSetup> GetConfigurationSetupList(){
		return configSetupList;
	}
	
	public void AddConfigurationSetup(MimasA7ConfigurationSetup confSetup){
		configSetupList.add(confSetup);
	}
	
	void RemoveConfigurationSetup(MimasA7ConfigurationSetup confSetup){
		configSetupList.remove(confSetup);
	}
}
