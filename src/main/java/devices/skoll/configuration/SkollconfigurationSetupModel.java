/*
 * JAXB saves this family's configuration setups under this root as one list wrapped in its own
 * element.
 */
package devices.skoll.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "skollconfigurationSetupModel")
public class SkollconfigurationSetupModel {
	
	@XmlElementWrapper
	private ObservableList<SkollConfigurationSetup> configSetupList = FXCollections.observableArrayList();
	
	public ObservableList<SkollConfigurationSetup> GetConfigurationSetupList(){
		return configSetupList;
	}
	
	public void AddConfigurationSetup(SkollConfigurationSetup confSetup){
		configSetupList.add(confSetup);
	}
	
	/**
	 * Adding keeps duplicates, and removing drops only the first equal entry and does nothing when
	 * none matches.
	 */
	void RemoveConfigurationSetup(SkollConfigurationSetup confSetup){
		configSetupList.remove(confSetup);
	}
}
