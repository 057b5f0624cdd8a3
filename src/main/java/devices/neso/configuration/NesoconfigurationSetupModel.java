/*
 * JAXB saves this family's configuration setups under this root as one list wrapped in its own
 * element.
 */
package devices.neso.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "nesoconfigurationSetupModel")
public class NesoconfigurationSetupModel {
	
	@XmlElementWrapper
	private ObservableList<NesoConfigurationSetup> configSetupList = FXCollections.observableArrayList();
	
	public ObservableList<NesoConfigurationSetup> GetConfigurationSetupList(){
		return configSetupList;
	}
	
	public void AddConfigurationSetup(NesoConfigurationSetup confSetup){
		configSetupList.add(confSetup);
	}
	
	/**
	 * Adding keeps duplicates, and removing drops only the first equal entry and does nothing when
	 * none matches.
	 */
	void RemoveConfigurationSetup(NesoConfigurationSetup confSetup){
		configSetupList.remove(confSetup);
	}
}
