/*
 * JAXB saves this family's configuration setups under this root as one list wrapped in its own
 * element.
 */
package devices.styx.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "styxconfigurationSetupModel")
public class StyxconfigurationSetupModel {
	
	@XmlElementWrapper
	private ObservableList<StyxConfigurationSetup> configSetupList = FXCollections.observableArrayList();
	
	public ObservableList<StyxConfigurationSetup> GetConfigurationSetupList(){
		return configSetupList;
	}
	
	public void AddConfigurationSetup(StyxConfigurationSetup confSetup){
		configSetupList.add(confSetup);
	}
	
	/**
	 * Adding keeps duplicates, and removing drops only the first equal entry and does nothing when
	 * none matches.
	 */
	void RemoveConfigurationSetup(StyxConfigurationSetup confSetup){
		configSetupList.remove(confSetup);
	}
}
