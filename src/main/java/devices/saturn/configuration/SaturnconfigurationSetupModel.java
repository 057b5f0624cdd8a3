/*
 * JAXB saves this family's configuration setups under this root as one list wrapped in its own
 * element.
 */
package devices.saturn.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "saturnconfigurationSetupModel")
public class SaturnconfigurationSetupModel {
	
	@XmlElementWrapper
	private ObservableList<SaturnConfigurationSetup> configSetupList = FXCollections.observableArrayList();
	
	public ObservableList<SaturnConfigurationSetup> GetConfigurationSetupList(){
		return configSetupList;
	}
	
	public void AddConfigurationSetup(SaturnConfigurationSetup confSetup){
		configSetupList.add(confSetup);
	}
	
	/**
	 * Adding keeps duplicates, and removing drops only the first equal entry and does nothing when
	 * none matches.
	 */
	void RemoveConfigurationSetup(SaturnConfigurationSetup confSetup){
		configSetupList.remove(confSetup);
	}
}
